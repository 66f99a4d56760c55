// Stand-in for Minecraft's Identifier (intermediary class_2960).
package net.minecraft;

public class class_2960 {
}
