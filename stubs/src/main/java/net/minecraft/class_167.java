// Stand-in for Minecraft's AdvancementProgress? (intermediary class_167).
package net.minecraft;

public class class_167 {
}
