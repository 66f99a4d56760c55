// Stand-in for Minecraft's ItemTags (intermediary class_3489).
package net.minecraft;

public class class_3489 {
}
