// Stand-in for Minecraft's Framebuffer (intermediary class_276).
package net.minecraft;

public class class_276 {
}
