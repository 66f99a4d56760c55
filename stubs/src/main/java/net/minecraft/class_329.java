// Stand-in for Minecraft's InGameHud (intermediary class_329).
package net.minecraft;

public class class_329 {
}
