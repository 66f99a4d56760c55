// Stand-in for Minecraft's OptionsScreen (intermediary class_429).
package net.minecraft;

public class class_429 extends class_437 {
}
