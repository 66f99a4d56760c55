// Stand-in for Minecraft's RenderPipelines (intermediary class_10799).
package net.minecraft;

public class class_10799 {
}
