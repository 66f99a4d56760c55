// Stand-in for Minecraft's BlankNumberFormat (intermediary class_9020).
package net.minecraft;

public class class_9020 {
}
