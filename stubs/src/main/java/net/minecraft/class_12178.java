// Stand-in for Minecraft's GizmoProperties? (1.21.11) (intermediary class_12178).
package net.minecraft;

public class class_12178 {
}
