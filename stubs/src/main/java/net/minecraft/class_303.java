// Stand-in for Minecraft's ChatHudLine (intermediary class_303).
package net.minecraft;

public record class_303(class_2561 comp_893) {
    public static class class_7590 {
    }
}
