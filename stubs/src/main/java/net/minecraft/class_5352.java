// Stand-in for Minecraft's ResourcePackSource (intermediary class_5352).
package net.minecraft;

public class class_5352 {
}
