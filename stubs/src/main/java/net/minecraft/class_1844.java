// Stand-in for Minecraft's PotionContentsComponent (intermediary class_1844).
package net.minecraft;

public record class_1844() {
}
