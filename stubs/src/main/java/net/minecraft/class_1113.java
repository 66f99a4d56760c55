// Stand-in for Minecraft's SoundInstance (intermediary class_1113).
package net.minecraft;

public class class_1113 {
}
