// Stand-in for Minecraft's SoundSystem (intermediary class_1140).
package net.minecraft;

public class class_1140 {
    public static class class_11518 {
    }
}
