// Stand-in for Minecraft's ItemCooldownManager (intermediary class_1796).
package net.minecraft;

public class class_1796 {
}
