// Stand-in for Minecraft's NumberFormat (intermediary class_9022).
package net.minecraft;

public class class_9022 {
}
