// Stand-in for Minecraft's HeldItemRenderer (also legacy target in NoFireOverlayMixin) (intermediary class_759).
package net.minecraft;

public class class_759 {
}
