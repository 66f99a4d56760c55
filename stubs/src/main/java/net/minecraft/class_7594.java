// Stand-in for Minecraft's MessageHandler (intermediary class_7594).
package net.minecraft;

public class class_7594 {
}
