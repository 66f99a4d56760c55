// Stand-in for Minecraft's DebugHud (intermediary class_340).
package net.minecraft;

public class class_340 {
}
