// Stand-in for Minecraft's Source (sound) (intermediary class_4224).
package net.minecraft;

public class class_4224 {
}
