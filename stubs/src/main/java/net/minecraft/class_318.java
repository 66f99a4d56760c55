// Stand-in for Minecraft's ScreenshotRecorder (intermediary class_318).
package net.minecraft;

public class class_318 {
}
