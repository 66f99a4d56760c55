// Stand-in for Minecraft's StatusEffectUtil (intermediary class_1292).
package net.minecraft;

public class class_1292 {
}
