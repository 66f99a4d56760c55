// Stand-in for Minecraft's PlayerManager (intermediary class_3324).
package net.minecraft;

public class class_3324 {
}
