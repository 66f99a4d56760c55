// Stand-in for Minecraft's VideoMode (intermediary class_319).
package net.minecraft;

public class class_319 {
}
