// Stand-in for Minecraft's InGameOverlayRenderer (intermediary class_4603).
package net.minecraft;

public class class_4603 {
}
