// Stand-in for Minecraft's AdvancementToast (intermediary class_366).
package net.minecraft;

public class class_366 implements class_368 {
}
