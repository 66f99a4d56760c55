// Stand-in for Minecraft's MapColor (intermediary class_3620).
package net.minecraft;

public class class_3620 {
    public static class class_6594 {
    }
}
