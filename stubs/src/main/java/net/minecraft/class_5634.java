// Stand-in for Minecraft's ? Item subclass (intermediary class_5634).
package net.minecraft;

public class class_5634 extends class_1792 {
}
