// Stand-in for Minecraft's DyeColor (intermediary class_1767).
package net.minecraft;

/**
 * Has no colors here, unlike Minecraft's sixteen.
 */
public enum class_1767 {
    ;

    public int method_7787() { return 0; }
}
