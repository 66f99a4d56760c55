// Stand-in for Minecraft's ProgressScreen (intermediary class_435).
package net.minecraft;

public class class_435 extends class_437 {
}
