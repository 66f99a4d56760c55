// Stand-in for Minecraft's RegistryKey (intermediary class_5321).
package net.minecraft;

public class class_5321<T> {
}
