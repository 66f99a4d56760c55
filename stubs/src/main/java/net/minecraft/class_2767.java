// Stand-in for Minecraft's PlaySoundS2CPacket (intermediary class_2767).
package net.minecraft;

public class class_2767 {
}
