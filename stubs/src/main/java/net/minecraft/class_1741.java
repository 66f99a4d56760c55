// Stand-in for Minecraft's ArmorMaterial (intermediary class_1741).
package net.minecraft;

public class class_1741 {
}
