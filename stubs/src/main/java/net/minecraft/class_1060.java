// Stand-in for Minecraft's TextureManager (intermediary class_1060).
package net.minecraft;

public class class_1060 {
}
