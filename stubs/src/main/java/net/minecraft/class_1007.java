// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_1007).
package net.minecraft;

public class class_1007 implements class_3883 {
}
