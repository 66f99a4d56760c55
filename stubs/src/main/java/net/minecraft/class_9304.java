// Stand-in for Minecraft's ItemEnchantmentsComponent (intermediary class_9304).
package net.minecraft;

public class class_9304 {
}
