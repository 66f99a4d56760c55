// Stand-in for Minecraft's BlockRenderLayer (intermediary class_11515).
package net.minecraft;

public class class_11515 {
}
