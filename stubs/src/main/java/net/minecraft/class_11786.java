// Stand-in for Minecraft's ? (player skin render cache, 1.21.9+) (intermediary class_11786).
package net.minecraft;

public class class_11786 {
    public static class class_11787 {
    }
}
