// Stand-in for Minecraft's HitResult (intermediary class_239).
package net.minecraft;

public class class_239 {
    public enum class_240 {
    }
}
