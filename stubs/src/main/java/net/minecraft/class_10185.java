// Stand-in for Minecraft's PlayerInput (intermediary class_10185).
package net.minecraft;

public class class_10185 {
}
