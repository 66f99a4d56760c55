// Stand-in for Minecraft's ProfileKeys (intermediary class_7853).
package net.minecraft;

public class class_7853 {
}
