// Stand-in for Minecraft's Overlay (intermediary class_4071).
package net.minecraft;

public abstract class class_4071 implements class_4068 {
}
