// Stand-in for Minecraft's RenderLayers (intermediary class_12249, 1.21.11).
package net.minecraft;

/**
 * Each method ignores the texture argument.
 */
public class class_12249 {
    public static class_1921 method_75982(class_2960 texture) { return new class_1921(); }
    public static class_1921 method_75994(class_2960 texture) { return new class_1921(); }
    public static class_1921 method_76000(class_2960 texture) { return new class_1921(); }
}
