// Stand-in for Minecraft's RegistryEntry (intermediary class_6880).
package net.minecraft;

public interface class_6880<T> {
}
