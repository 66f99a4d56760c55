// Stand-in for Minecraft's Overlay (intermediary class_4011).
package net.minecraft;

public class class_4011 {
}
