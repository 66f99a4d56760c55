// Stand-in for Minecraft's ChunkDataS2CPacket (intermediary class_2672).
package net.minecraft;

public class class_2672 {
}
