// Stand-in for Minecraft's Monitor (intermediary class_313).
package net.minecraft;

public class class_313 {
    private final int x, y;
    private final class_319 videoMode;

    public class_313(int x, int y, class_319 videoMode) {
        this.x = x;
        this.y = y;
        this.videoMode = videoMode;
    }

    public int method_1616() { return x; }
    public int method_1618() { return y; }
    public class_319 method_1617() { return videoMode; }
}
