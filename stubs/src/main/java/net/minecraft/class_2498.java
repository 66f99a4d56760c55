// Stand-in for Minecraft's BlockSoundGroup (intermediary class_2498).
package net.minecraft;

public class class_2498 {
}
