// Stand-in for Minecraft's ChatScreen (intermediary class_408).
package net.minecraft;

public class class_408 extends class_437 {
}
