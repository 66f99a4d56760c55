// Stand-in for Minecraft's Vec2f (intermediary class_241).
package net.minecraft;

public class class_241 {
}
