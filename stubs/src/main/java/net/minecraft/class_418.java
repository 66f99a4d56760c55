// Stand-in for Minecraft's DeathScreen (intermediary class_418).
package net.minecraft;

public class class_418 extends class_437 {
}
