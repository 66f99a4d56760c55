// Stand-in for Minecraft's BlockRenderLayer (intermediary class_11515).
package net.minecraft;

public enum class_11515 {
    field_60926
}
