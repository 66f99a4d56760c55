// Stand-in for Minecraft's ClickableWidget (intermediary class_339).
package net.minecraft;

public class class_339 implements class_4068 {
}
