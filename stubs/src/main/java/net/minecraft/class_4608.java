// Stand-in for Minecraft's OverlayTexture (intermediary class_4608).
package net.minecraft;

public class class_4608 {
}
