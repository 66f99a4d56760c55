// Stand-in for Minecraft's ShulkerBoxBlock? (intermediary class_2480).
package net.minecraft;

public class class_2480 {
}
