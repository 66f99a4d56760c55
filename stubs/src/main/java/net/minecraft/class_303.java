// Stand-in for Minecraft's ChatHudLine (intermediary class_303).
package net.minecraft;

public record class_303() {
    public static class class_7590 {
    }
}
