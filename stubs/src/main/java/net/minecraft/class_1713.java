// Stand-in for Minecraft's SlotActionType (intermediary class_1713).
package net.minecraft;

public class class_1713 {
}
