// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532).
package net.minecraft;

public class class_7532 {
}
