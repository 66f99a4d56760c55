// Stand-in for Minecraft's ItemRenderState (intermediary class_10444).
package net.minecraft;

public class class_10444 {
}
