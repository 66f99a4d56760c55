// Stand-in for Minecraft's AccessibilityOptionsScreen? (intermediary class_440).
package net.minecraft;

public class class_440 extends class_437 {
}
