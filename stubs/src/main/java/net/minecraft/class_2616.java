// Stand-in for Minecraft's EntityAnimationS2CPacket (intermediary class_2616).
package net.minecraft;

public class class_2616 {
}
