// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676).
package net.minecraft;

public class class_1676 extends class_1297 {
}
