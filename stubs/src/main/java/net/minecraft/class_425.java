// Stand-in for Minecraft's SplashOverlay (intermediary class_425).
package net.minecraft;

public class class_425 extends class_4011 {
}
