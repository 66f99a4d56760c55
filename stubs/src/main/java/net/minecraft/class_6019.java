// Stand-in for Minecraft's UniformIntProvider (intermediary class_6019).
package net.minecraft;

public class class_6019 {
}
