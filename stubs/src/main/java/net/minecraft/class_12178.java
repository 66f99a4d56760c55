// Stand-in for Minecraft's gizmo properties (intermediary class_12178, 1.21.11).
package net.minecraft;

public class class_12178 {
    public class_12178 method_75533() { return this; }
}
