// Stand-in for Minecraft's SimpleOption (intermediary class_7172).
package net.minecraft;

public class class_7172<T> {
}
