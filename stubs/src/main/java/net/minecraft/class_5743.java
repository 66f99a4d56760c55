// Stand-in for Minecraft's DustColorTransitionParticleEffect? (intermediary class_5743).
package net.minecraft;

public class class_5743 implements class_2394 {
}
