// Stand-in for Minecraft's Monitor (intermediary class_313).
package net.minecraft;

public class class_313 {
}
