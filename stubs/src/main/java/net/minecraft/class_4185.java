// Stand-in for Minecraft's ButtonWidget (intermediary class_4185).
package net.minecraft;

public class class_4185 extends class_4264 {
    public static class class_7840 {
    }
}
