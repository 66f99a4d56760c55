// Stand-in for Minecraft's PressableWidget (intermediary class_4264).
package net.minecraft;

public class class_4264 extends class_339 {
}
