// Stand-in for Minecraft's ChunkPos (intermediary class_1923).
package net.minecraft;

public class class_1923 {
}
