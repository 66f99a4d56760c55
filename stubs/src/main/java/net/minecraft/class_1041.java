// Stand-in for Minecraft's Window (intermediary class_1041): 1280x720, GUI scale 2.
package net.minecraft;

public class class_1041 {
    private final int width;
    private final int height;
    private int scaleFactor = 2;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Always 0 in this stub, unlike Minecraft's Window, which returns its GLFW window handle.
     */
    public long method_4490() { return 0L; }
    public int method_4489() { return width; }
    public int method_4506() { return height; }
    public int method_4495() { return scaleFactor; }
    public void method_15997(int scaleFactor) { this.scaleFactor = scaleFactor; }
    public int method_4486() { return (width + scaleFactor - 1) / scaleFactor; }
    public int method_4502() { return (height + scaleFactor - 1) / scaleFactor; }

    /** The largest scale up to guiScale (0 = any) that keeps at least 320x240 scaled pixels. */
    public int method_4476(int guiScale, boolean forceUnicodeFont) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        if (forceUnicodeFont && scale % 2 != 0) scale++;
        return scale;
    }
}
