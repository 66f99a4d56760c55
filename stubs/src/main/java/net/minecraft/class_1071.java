// Stand-in for Minecraft's PlayerSkinProvider (intermediary class_1071).
package net.minecraft;

public class class_1071 {
}
