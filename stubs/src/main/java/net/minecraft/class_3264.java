// Stand-in for Minecraft's ResourceType (intermediary class_3264).
package net.minecraft;

public class class_3264 {
}
