// Stand-in for Minecraft's MathHelper (intermediary class_3532).
package net.minecraft;

public class class_3532 {
    /**
     * This is exact Math.sin, while Minecraft reads a 65536-entry table, so results differ
     * slightly.
     */
    public static float method_15374(float v) { return (float) Math.sin(v); }
    public static float method_15362(float v) { return (float) Math.cos(v); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15384(double v) { return (int) Math.ceil(v); }
    public static int method_15386(float v) { return (int) Math.ceil(v); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
    public static float method_27285(float v) { return v * v; }
    public static int method_15369(float hue, float saturation, float value) { return java.awt.Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF; }
}
