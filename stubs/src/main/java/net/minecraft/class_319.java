// Stand-in for Minecraft's VideoMode (intermediary class_319).
package net.minecraft;

public class class_319 {
    private final int width, height;

    public class_319(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_1668() { return width; }
    public int method_1669() { return height; }
}
