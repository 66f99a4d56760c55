// Stand-in for Minecraft's LivingEntityRenderer (intermediary class_922).
package net.minecraft;

public class class_922 {
}
