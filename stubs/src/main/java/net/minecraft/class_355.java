// Stand-in for Minecraft's PlayerListHud (intermediary class_355).
package net.minecraft;

public class class_355 {
}
