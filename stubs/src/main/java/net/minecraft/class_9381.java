// Stand-in for Minecraft's TintedParticleEffect (intermediary class_9381).
package net.minecraft;

public class class_9381 {
}
