// Stand-in for Minecraft's EquipmentModel (intermediary class_10186).
package net.minecraft;

public class class_10186 {
    public static class class_10190 {
    }
}
