// Stand-in for Minecraft's ExperienceBottleItem (intermediary class_1779).
package net.minecraft;

public class class_1779 extends class_1792 {
}
