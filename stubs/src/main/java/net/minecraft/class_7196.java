// Stand-in for Minecraft's IntegratedServerLoader (intermediary class_7196).
package net.minecraft;

public class class_7196 {
}
