// Stand-in for Minecraft's SharedConstants (intermediary class_155).
package net.minecraft;

public class class_155 {
}
