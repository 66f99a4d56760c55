// Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636).
package net.minecraft;

public class class_636 {
}
