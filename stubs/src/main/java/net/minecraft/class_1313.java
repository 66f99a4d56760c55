// Stand-in for Minecraft's MovementType (intermediary class_1313).
package net.minecraft;

public class class_1313 {
}
