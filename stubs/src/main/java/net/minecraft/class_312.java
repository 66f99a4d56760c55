// Stand-in for Minecraft's Mouse (intermediary class_312).
package net.minecraft;

public class class_312 {
}
