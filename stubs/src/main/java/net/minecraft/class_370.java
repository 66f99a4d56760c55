// Stand-in for Minecraft's SystemToast (intermediary class_370).
package net.minecraft;

public class class_370 implements class_368 {
    public enum class_9037 {
    }
}
