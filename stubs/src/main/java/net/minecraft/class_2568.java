// Stand-in for Minecraft's HoverEvent (intermediary class_2568).
package net.minecraft;

public class class_2568 {
    public static class class_10613 {
    }
}
