// Stand-in for Minecraft's EnderEyeItem? (intermediary class_1774).
package net.minecraft;

public class class_1774 extends class_1792 {
}
