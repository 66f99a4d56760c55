// Stand-in for Minecraft's ResourcePackPosition (intermediary class_9225).
package net.minecraft;

public class class_9225 {
}
