// Stand-in for Minecraft's ToastManager (intermediary class_374).
package net.minecraft;

public class class_374 {
}
