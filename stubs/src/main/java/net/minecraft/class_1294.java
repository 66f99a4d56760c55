// Stand-in for Minecraft's StatusEffects (intermediary class_1294).
package net.minecraft;

public class class_1294 {
}
