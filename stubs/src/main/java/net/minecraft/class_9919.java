// Stand-in for Minecraft's InactivityFpsLimiter (intermediary class_9919).
package net.minecraft;

public class class_9919 {
}
