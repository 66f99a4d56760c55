// Stand-in for Minecraft's TitleScreen (intermediary class_442).
package net.minecraft;

public class class_442 extends class_437 {
}
