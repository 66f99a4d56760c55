// Stand-in for Minecraft's ClientWorld (intermediary class_638).
package net.minecraft;

public class class_638 extends class_1937 {
    public static class class_5271 {
    }
}
