// Stand-in for Minecraft's MessageIndicator (intermediary class_7591).
package net.minecraft;

public record class_7591(int comp_899) {
}
