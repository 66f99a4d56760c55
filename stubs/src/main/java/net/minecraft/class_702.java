// Stand-in for Minecraft's ParticleManager (intermediary class_702).
package net.minecraft;

public class class_702 {
}
