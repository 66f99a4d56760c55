// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334).
package net.minecraft;

public class class_9334 {
}
