// Stand-in for Minecraft's Blocks (intermediary class_2246).
package net.minecraft;

public class class_2246 {
}
