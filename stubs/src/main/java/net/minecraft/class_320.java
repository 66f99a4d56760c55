// Stand-in for Minecraft's Session (intermediary class_320).
package net.minecraft;

public class class_320 {
}
