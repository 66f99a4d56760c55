// Stand-in for Minecraft's Screen (intermediary class_437).
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 implements class_4068 {
    protected final class_2561 field_22785;
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    private final List<class_339> field_22786 = new ArrayList<>();
    private final List<class_4068> field_33816 = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Init with the window size: sets client, size and font, clears the children, runs init, then fires AFTER_INIT. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
        ScreenEvents.afterInit(client, this, width, height);
    }

    protected void method_25426() {}
    public class_2561 method_25440() { return field_22785; }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(field_33816)) drawable.method_25394(context, mouseX, mouseY, delta);
    }
    public final void method_47413(class_332 context, int mouseX, int mouseY, float delta) { method_25394(context, mouseX, mouseY, delta); }
    /**
     * Draws nothing, whereas Minecraft's renderBackground draws the blurred or darkened backdrop.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}
    protected void method_57728(class_332 context, float delta) {}

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 child : new ArrayList<>(field_22786)) {
            if (child.method_25402(click, doubled)) { focused = child; return true; }
        }
        return false;
    }
    public boolean method_25406(class_11909 click) { return focused != null && focused.method_25406(click); }
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) { return focused != null && focused.method_25403(click, offsetX, offsetY); }
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_339 child : new ArrayList<>(field_22786)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }
    public void method_16014(double mouseX, double mouseY) {}
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) { method_25419(); return true; }
        // There is no Tab or arrow-key focus navigation here, unlike Minecraft's Screen.
        return focused != null && focused.method_25404(input);
    }
    /**
     * Always false, whereas Minecraft passes the key release on to the focused child.
     */
    public boolean method_16803(class_11908 input) { return false; }
    public boolean method_25400(class_11905 input) { return focused != null && focused.method_25400(input); }

    public boolean method_25421() { return true; }
    public boolean method_25422() { return true; }
    public boolean method_64507() { return false; }
    public void method_25419() { field_22787.method_1507(null); }
    public void method_25432() {}
    public void method_25393() {}
    public void method_25410(int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }
    public void method_29638(List<Path> paths) {}

    public <T extends class_4068> T method_37063(T drawable) {
        field_33816.add(drawable);
        if (drawable instanceof class_339 widget) field_22786.add(widget);
        return drawable;
    }
    protected void method_48265(class_339 element) { focused = element; }
    protected void method_41843() {
        field_22786.clear();
        field_33816.clear();
        focused = null;
        method_25426();
    }
    protected void method_48640() {}
}
