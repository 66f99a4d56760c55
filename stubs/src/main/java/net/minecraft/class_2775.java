// Stand-in for Minecraft's ItemPickupAnimationS2CPacket (intermediary class_2775).
package net.minecraft;

public class class_2775 {
}
