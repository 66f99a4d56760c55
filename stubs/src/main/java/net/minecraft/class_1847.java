// Stand-in for Minecraft's Potions (intermediary class_1847).
package net.minecraft;

public class class_1847 {
}
