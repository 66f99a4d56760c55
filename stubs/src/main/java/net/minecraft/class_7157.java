// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157); only a callback parameter type here.
package net.minecraft;

public interface class_7157 {
}
