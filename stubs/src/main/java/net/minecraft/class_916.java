// Stand-in for Minecraft's ItemEntityRenderer (intermediary class_916).
package net.minecraft;

public class class_916 {
}
