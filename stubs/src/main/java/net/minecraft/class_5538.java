// Stand-in for Minecraft's ? Item subclass (intermediary class_5538).
package net.minecraft;

public class class_5538 extends class_1792 {
}
