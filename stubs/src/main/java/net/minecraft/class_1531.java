// Stand-in for Minecraft's ArmorStandEntity (intermediary class_1531).
package net.minecraft;

public class class_1531 extends class_1309 {
}
