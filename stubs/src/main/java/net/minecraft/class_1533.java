// Stand-in for Minecraft's ItemFrameEntity (intermediary class_1533).
package net.minecraft;

public class class_1533 extends class_1297 {
}
