// Stand-in for Minecraft's DirectionalLayoutWidget (intermediary class_8667).
package net.minecraft;

public class class_8667 {
}
