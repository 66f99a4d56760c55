// Stand-in for Minecraft's RealmsMainScreen (intermediary class_4325).
package net.minecraft;

public class class_4325 extends class_437 {
}
