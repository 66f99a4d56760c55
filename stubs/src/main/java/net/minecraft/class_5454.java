// Stand-in for Minecraft's TeleportTarget (intermediary class_5454).
package net.minecraft;

public class class_5454 {
}
