// Stand-in for Minecraft's ProfileComponent (intermediary class_9296).
package net.minecraft;

public class class_9296 {
}
