// Stand-in for Minecraft's KeyInput (intermediary class_11908).
package net.minecraft;

public record class_11908() {
}
