// Stand-in for Minecraft's Resource (intermediary class_3298).
package net.minecraft;

public class class_3298 {
}
