// Stand-in for Minecraft's TutorialToast (intermediary class_372).
package net.minecraft;

public class class_372 implements class_368 {
}
