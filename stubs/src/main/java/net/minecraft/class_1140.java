// Stand-in for Minecraft's SoundSystem (intermediary class_1140).
package net.minecraft;

public class class_1140 {
    public enum class_11518 {
        field_60956
    }
}
