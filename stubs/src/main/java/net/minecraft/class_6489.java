// Stand-in for Minecraft's GameVersion (intermediary class_6489).
package net.minecraft;

public record class_6489() {
}
