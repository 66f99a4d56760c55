// Stand-in for Minecraft's BackgroundRenderer (intermediary class_758).
package net.minecraft;

public class class_758 {
}
