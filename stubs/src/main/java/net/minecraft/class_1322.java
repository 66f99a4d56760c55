// Stand-in for Minecraft's EntityAttributeModifier (intermediary class_1322).
package net.minecraft;

public record class_1322() {
    public enum class_1323 {
    }
}
