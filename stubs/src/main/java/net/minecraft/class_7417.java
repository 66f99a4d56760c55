// Stand-in for Minecraft's TextContent (intermediary class_7417); chain-only: return type of Text.method_10851.
package net.minecraft;

public interface class_7417 {
}
