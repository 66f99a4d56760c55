// Stand-in for Minecraft's ChatVisibility (intermediary class_1659).
package net.minecraft;

public enum class_1659 {
    field_7538, field_7536
}
