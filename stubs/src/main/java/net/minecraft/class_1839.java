// Stand-in for Minecraft's UseAction (intermediary class_1839).
package net.minecraft;

public class class_1839 {
}
