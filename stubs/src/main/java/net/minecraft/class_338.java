// Stand-in for Minecraft's ChatHud (intermediary class_338).
package net.minecraft;

public class class_338 {
}
