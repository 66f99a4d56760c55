// Stand-in for Minecraft's Perspective (intermediary class_5498).
package net.minecraft;

public enum class_5498 {
}
