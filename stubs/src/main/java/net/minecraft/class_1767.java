// Stand-in for Minecraft's DyeColor (intermediary class_1767).
package net.minecraft;

public class class_1767 {
}
