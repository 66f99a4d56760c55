// Stand-in for Minecraft's Registries (intermediary class_7923).
package net.minecraft;

public class class_7923 {
}
