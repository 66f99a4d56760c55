// Stand-in for Minecraft's WorldSavePath (intermediary class_5218).
package net.minecraft;

public class class_5218 {
}
