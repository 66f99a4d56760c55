// Stand-in for Minecraft's ? Item subclass (intermediary class_7430).
package net.minecraft;

public class class_7430 extends class_1792 {
}
