// Stand-in for Minecraft's SymlinkFinder (intermediary class_8580).
package net.minecraft;

public class class_8580 {
}
