// Stand-in for Minecraft's Items (intermediary class_1802).
package net.minecraft;

public class class_1802 {
}
