// Stand-in for Minecraft's SignedMessage (intermediary class_7471).
package net.minecraft;

public class class_7471 {
}
