// Stand-in for Minecraft's EquipmentModel (intermediary class_10186).
package net.minecraft;

public class class_10186 {
    public enum class_10190 {
        field_54125,
        field_54127
    }
}
