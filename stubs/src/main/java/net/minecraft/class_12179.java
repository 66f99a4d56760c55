// Stand-in for Minecraft's GizmoStyle? (1.21.11) (intermediary class_12179).
package net.minecraft;

public class class_12179 {
}
