// Stand-in for Minecraft's TranslatableTextContent (intermediary class_2588).
package net.minecraft;

public class class_2588 {
}
