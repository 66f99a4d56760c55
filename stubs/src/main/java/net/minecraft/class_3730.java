// Stand-in for Minecraft's SpawnReason (intermediary class_3730).
package net.minecraft;

public class class_3730 {
}
