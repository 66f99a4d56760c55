// Stand-in for Minecraft's HeldItemFeatureRenderer (intermediary class_989).
package net.minecraft;

public class class_989 {
}
