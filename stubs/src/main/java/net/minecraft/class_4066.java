// Stand-in for Minecraft's ParticlesMode (intermediary class_4066).
package net.minecraft;

public enum class_4066 {
}
