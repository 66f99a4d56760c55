// Stand-in for Minecraft's Util (intermediary class_156).
package net.minecraft;

public class class_156 {
    public static class class_158 {
    }
}
