// Stand-in for Minecraft's ServerInfo (intermediary class_642).
package net.minecraft;

public class class_642 {
    public static class class_8678 {
    }
}
