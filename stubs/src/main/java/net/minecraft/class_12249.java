// Stand-in for Minecraft's RenderLayers? (1.21.11 factory) (intermediary class_12249).
package net.minecraft;

public class class_12249 {
}
