// Stand-in for Minecraft's ArmedEntityRenderState? (intermediary class_10426).
package net.minecraft;

public class class_10426 {
}
