// Stand-in for Minecraft's GameMenuScreen (intermediary class_433).
package net.minecraft;

public class class_433 extends class_437 {
}
