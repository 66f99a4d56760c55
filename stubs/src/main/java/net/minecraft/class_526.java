// Stand-in for Minecraft's SelectWorldScreen (intermediary class_526).
package net.minecraft;

public class class_526 extends class_437 {
}
