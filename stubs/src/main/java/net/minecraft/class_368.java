// Stand-in for Minecraft's Toast (intermediary class_368).
package net.minecraft;

public interface class_368 {
}
