// Stand-in for Minecraft's Gizmos (intermediary class_12180, 1.21.11 debug shapes): nothing is drawn.
package net.minecraft;

/**
 * Each method ignores its arguments, recording no shape, and returns new properties.
 */
public class class_12180 {
    public static class_12178 method_75541(class_238 box, class_12179 style) { return new class_12178(); }
    public static class_12178 method_75546(class_243 from, class_243 to, int color, float width) { return new class_12178(); }
    public static class_12178 method_75548(class_243 from, class_243 to, class_2350 facing, class_12179 style) { return new class_12178(); }
    public static class_12178 method_75551(String text, class_243 pos, class_12187.class_12188 style) { return new class_12178(); }
    public static class_12178 method_75556(class_243 from, class_243 to, int color, float width) { return new class_12178(); }
}
