// Stand-in for Minecraft's MessageScreen (intermediary class_424).
package net.minecraft;

public class class_424 extends class_437 {
}
