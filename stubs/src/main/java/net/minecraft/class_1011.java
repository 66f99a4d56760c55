// Stand-in for Minecraft's NativeImage (intermediary class_1011).
package net.minecraft;

public class class_1011 {
    public static class class_1012 {
    }
}
