// Stand-in for Minecraft's TextGizmo? (1.21.11) (intermediary class_12187).
package net.minecraft;

public class class_12187 {
    public static class class_12188 {
    }
}
