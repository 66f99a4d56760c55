// Stand-in for Minecraft's PressableWidget (intermediary class_4264).
package net.minecraft;

public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }

    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click, boolean doubled) { method_25306(); }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!field_22763 || (input.comp_4795() != 257 && input.comp_4795() != 32)) return false;
        method_25306();
        return true;
    }

    /** Draws the label, so it lands in the frame's strings. */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_2561 message = method_25369();
        // The text starts 4 px in and is not centred, and no button sprite is drawn behind it as
        // in Minecraft.
        if (message != null) context.method_51433(class_310.method_1551().field_1772, message.getString(), method_46426() + 4, method_46427() + (method_25364() - 8) / 2, -1, true);
    }
}
