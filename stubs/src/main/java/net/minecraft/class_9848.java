// Stand-in for Minecraft's ColorHelper (intermediary class_9848).
package net.minecraft;

public class class_9848 {
}
