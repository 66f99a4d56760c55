// Stand-in for Minecraft's ResourcePackInfo (intermediary class_9224).
package net.minecraft;

public class class_9224 {
}
