// Stand-in for Minecraft's ClickableWidget (intermediary class_339).
package net.minecraft;

public class class_339 implements class_4068 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean field_22762;
    private int x, y, width, height;
    private class_2561 message;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }
    /**
     * This body is empty, while in Minecraft the method is abstract and each subclass draws
     * itself.
     */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {}

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public boolean method_25367() { return field_22762; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 counts and no sound plays, while Minecraft's widget plays its press sound
        // before onClick.
        if (click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click, doubled);
        return true;
    }
    public void method_25348(class_11909 click, boolean doubled) {}
    public boolean method_25406(class_11909 click) { return false; }
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }
    public boolean method_25404(class_11908 input) { return false; }
    public boolean method_25400(class_11905 input) { return false; }
}
