// Stand-in for Minecraft's SoundCategory (intermediary class_3419).
package net.minecraft;

/**
 * Four constants only; Minecraft's enum has more.
 */
public enum class_3419 {
    field_15250, field_15247, field_15245, field_15248
}
