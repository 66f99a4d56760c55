// Stand-in for Minecraft's IntegratedServer (intermediary class_1132).
package net.minecraft;

public class class_1132 {
}
