// Stand-in for Minecraft's AdvancementWidget (intermediary class_456).
package net.minecraft;

public class class_456 {
}
