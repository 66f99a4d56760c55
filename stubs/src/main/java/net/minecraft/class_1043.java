// Stand-in for Minecraft's NativeImageBackedTexture (intermediary class_1043).
package net.minecraft;

public class class_1043 {
}
