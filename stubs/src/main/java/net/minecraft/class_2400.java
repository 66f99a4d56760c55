// Stand-in for Minecraft's SimpleParticleType (intermediary class_2400).
package net.minecraft;

public class class_2400 implements class_2394 {
}
