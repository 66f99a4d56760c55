// Stand-in for Minecraft's SnowballItem (intermediary class_1823).
package net.minecraft;

public class class_1823 extends class_1792 {
}
