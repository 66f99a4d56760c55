// Stand-in for Minecraft's Gizmos? (1.21.11 debug shapes) (intermediary class_12180).
package net.minecraft;

public class class_12180 {
}
