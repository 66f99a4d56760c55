// Stand-in for Minecraft's CameraRenderState? (intermediary class_12075).
package net.minecraft;

public class class_12075 {
}
