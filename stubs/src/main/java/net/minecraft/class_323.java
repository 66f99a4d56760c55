// Stand-in for Minecraft's MonitorTracker (intermediary class_323).
package net.minecraft;

public class class_323 {
}
