// Stand-in for Minecraft's TagKey (intermediary class_6862).
package net.minecraft;

public class class_6862<T> {
}
