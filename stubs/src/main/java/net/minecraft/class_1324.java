// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324).
package net.minecraft;

public class class_1324 {
}
