// Stand-in for Minecraft's GameRenderer (intermediary class_757).
package net.minecraft;

public class class_757 {
}
