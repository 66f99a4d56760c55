// Stand-in for Minecraft's SaveProperties (intermediary class_5219).
package net.minecraft;

public class class_5219 {
}
