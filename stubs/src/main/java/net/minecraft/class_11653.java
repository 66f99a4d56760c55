// Stand-in for Minecraft's ? (LevelLoadingScreen field type, 1.21.9+) (intermediary class_11653).
package net.minecraft;

public class class_11653 {
}
