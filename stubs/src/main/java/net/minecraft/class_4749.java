// Stand-in for Minecraft's MultiplayerWarningScreen (intermediary class_4749).
package net.minecraft;

public class class_4749 extends class_437 {
}
