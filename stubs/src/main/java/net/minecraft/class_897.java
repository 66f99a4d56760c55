// Stand-in for Minecraft's EntityRenderer (intermediary class_897).
package net.minecraft;

public class class_897<T, S> {
}
