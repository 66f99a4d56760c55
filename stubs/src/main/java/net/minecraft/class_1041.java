// Stand-in for Minecraft's Window (intermediary class_1041).
package net.minecraft;

public class class_1041 {
}
