// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055).
package net.minecraft;

public class class_10055 extends class_10042 {
}
