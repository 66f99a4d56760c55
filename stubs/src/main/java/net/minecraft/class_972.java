// Stand-in for Minecraft's CapeFeatureRenderer (intermediary class_972).
package net.minecraft;

public class class_972 {
}
