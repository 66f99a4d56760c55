// Stand-in for Minecraft's TracyFrameCapturer (intermediary class_10219).
package net.minecraft;

public class class_10219 {
}
