// Stand-in for Minecraft's SubtitlesHud (intermediary class_359).
package net.minecraft;

public class class_359 {
}
