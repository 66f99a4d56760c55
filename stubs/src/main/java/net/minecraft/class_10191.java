// Stand-in for Minecraft's EquipmentAssetKeys (intermediary class_10191).
package net.minecraft;

public class class_10191 {
}
