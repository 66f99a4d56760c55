// Stand-in for Minecraft's MapColor (intermediary class_3620): plain instances with a color.
package net.minecraft;

public class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0);
    public static final class_3620 field_16019 = new class_3620(0x4040FF);
    public static final class_3620 field_16023 = new class_3620(0);
    public static final class_3620 field_16026 = new class_3620(0);
    public static final class_3620 field_33532 = new class_3620(0);
    private final int color;

    private class_3620(int color) { this.color = color; }

    /**
     * Brightness is ignored here, while Minecraft scales the color by its factor.
     */
    public int method_15820(class_6594 brightness) { return 0xFF000000 | color; }

    /** MapColor.Brightness. */
    public enum class_6594 {
        field_34759, field_34760, field_34761
    }
}
