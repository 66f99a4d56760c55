// Stand-in for Minecraft's NetherPortal (intermediary class_2424).
package net.minecraft;

public class class_2424 {
}
