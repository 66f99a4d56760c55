// Stand-in for Minecraft's PistonBehavior (intermediary class_3619).
package net.minecraft;

public enum class_3619 {
    field_15972
}
