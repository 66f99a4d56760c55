// Stand-in for Minecraft's RegistryKeys (intermediary class_7924).
package net.minecraft;

public class class_7924 {
}
