// Stand-in for Minecraft's ModelTransformationMode (intermediary class_811).
package net.minecraft;

public class class_811 {
}
