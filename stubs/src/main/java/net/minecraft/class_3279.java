// Stand-in for Minecraft's FileResourcePackProvider (intermediary class_3279).
package net.minecraft;

public class class_3279 {
}
