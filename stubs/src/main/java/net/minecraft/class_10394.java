// Stand-in for Minecraft's EquipmentAsset (intermediary class_10394).
package net.minecraft;

public class class_10394 {
}
