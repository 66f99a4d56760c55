// Stand-in for Minecraft's MutableText (intermediary class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
}
