// Stand-in for Minecraft's PlayerListEntry (intermediary class_640).
package net.minecraft;

public class class_640 {
}
