// Stand-in for Minecraft's InputUtil (intermediary class_3675).
package net.minecraft;

public class class_3675 {
    public static class class_306 {
    }
    public static class class_307 {
    }
}
