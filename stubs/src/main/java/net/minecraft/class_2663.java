// Stand-in for Minecraft's EntityStatusS2CPacket (intermediary class_2663).
package net.minecraft;

public class class_2663 {
}
