// Stand-in for Minecraft's ExperienceDroppingBlock (intermediary class_2431).
package net.minecraft;

public class class_2431 extends class_2248 {
}
