// Stand-in for Minecraft's ItemEntity (intermediary class_1542).
package net.minecraft;

public class class_1542 extends class_1297 {
}
