// Stand-in for Minecraft's ToolMaterial (intermediary class_9886).
package net.minecraft;

public class class_9886 {
}
