// Stand-in for Minecraft's RenderLayer (intermediary class_1921).
package net.minecraft;

public class class_1921 {
}
