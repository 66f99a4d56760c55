// Stand-in for Minecraft's EntityType (intermediary class_1299).
package net.minecraft;

public class class_1299 {
}
