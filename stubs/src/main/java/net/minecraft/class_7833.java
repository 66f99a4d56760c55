// Stand-in for Minecraft's RotationAxis (intermediary class_7833).
package net.minecraft;

public class class_7833 {
}
