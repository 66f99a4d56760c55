// Stand-in for Minecraft's gizmo style (intermediary class_12179, 1.21.11): a stroke or a fill colour.
package net.minecraft;

public class class_12179 {
    private final int color;
    private final float width;

    private class_12179(int color, float width) {
        this.color = color;
        this.width = width;
    }

    public static class_12179 method_75536(int color, float width) { return new class_12179(color, width); }
    public static class_12179 method_75539(int color) { return new class_12179(color, 0.0F); }
}
