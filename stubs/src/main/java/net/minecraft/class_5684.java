// Stand-in for Minecraft's TooltipComponent (intermediary class_5684).
package net.minecraft;

public interface class_5684 {
}
