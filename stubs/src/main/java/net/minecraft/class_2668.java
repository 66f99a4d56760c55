// Stand-in for Minecraft's GameStateChangeS2CPacket (intermediary class_2668).
package net.minecraft;

public class class_2668 {
}
