// Stand-in for Minecraft's EquipmentType (enum) (intermediary class_8051).
package net.minecraft;

public enum class_8051 {
}
