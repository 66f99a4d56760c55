// Stand-in for Minecraft's TooltipPositioner (intermediary class_8000).
package net.minecraft;

public class class_8000 {
}
