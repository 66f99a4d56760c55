// Stand-in for Minecraft's KeyBinding (intermediary class_304).
package net.minecraft;

public class class_304 {
    public static class class_11900 {
    }
}
