// Stand-in for Minecraft's ServerAddress (intermediary class_639).
package net.minecraft;

public class class_639 {
}
