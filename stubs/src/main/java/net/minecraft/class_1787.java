// Stand-in for Minecraft's FishingRodItem (intermediary class_1787).
package net.minecraft;

public class class_1787 extends class_1792 {
}
