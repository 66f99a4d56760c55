// Stand-in for Minecraft's Input (intermediary class_744).
package net.minecraft;

public class class_744 {
}
