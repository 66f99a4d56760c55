// Stand-in for Minecraft's PlayerSkinDrawer (intermediary class_7532): draws nothing.
package net.minecraft;

public class class_7532 {
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {}
}
