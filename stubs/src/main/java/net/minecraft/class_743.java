// Stand-in for Minecraft's KeyboardInput (intermediary class_743).
package net.minecraft;

public class class_743 extends class_744 {
}
