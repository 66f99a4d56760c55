// Stand-in for Minecraft's ConnectScreen (intermediary class_412).
package net.minecraft;

public class class_412 extends class_437 {
}
