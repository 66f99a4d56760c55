// Stand-in for Minecraft's SaveLoader (intermediary class_6904).
package net.minecraft;

public record class_6904(class_7780 comp_358) {
}
