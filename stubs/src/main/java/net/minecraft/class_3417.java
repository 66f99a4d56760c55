// Stand-in for Minecraft's SoundEvents (intermediary class_3417).
package net.minecraft;

public class class_3417 {
}
