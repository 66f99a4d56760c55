// Stand-in for Minecraft's CookieStorage (intermediary class_9112).
package net.minecraft;

public class class_9112 {
}
