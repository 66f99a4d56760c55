// Stand-in for Minecraft's PistonBehavior (intermediary class_3619).
package net.minecraft;

public class class_3619 {
}
