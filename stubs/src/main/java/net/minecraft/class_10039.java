// Stand-in for Minecraft's ItemEntityRenderState (intermediary class_10039).
package net.minecraft;

public class class_10039 {
}
