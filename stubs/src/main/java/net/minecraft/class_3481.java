// Stand-in for Minecraft's BlockTags (intermediary class_3481).
package net.minecraft;

public class class_3481 {
}
