// Stand-in for Minecraft's DefaultSkinHelper (intermediary class_1068).
package net.minecraft;

public class class_1068 {
}
