// Stand-in for Minecraft's CameraSubmersionType (intermediary class_5636).
package net.minecraft;

public class class_5636 {
}
