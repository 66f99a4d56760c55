// Stand-in for Minecraft's SpawnEggItem (intermediary class_1826).
package net.minecraft;

public class class_1826 {
}
