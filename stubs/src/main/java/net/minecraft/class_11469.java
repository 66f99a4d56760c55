// Stand-in for Minecraft's NowPlayingToast? (intermediary class_11469).
package net.minecraft;

public class class_11469 implements class_368 {
}
