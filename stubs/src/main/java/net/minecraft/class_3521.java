// Stand-in for Minecraft's NetworkUtils (intermediary class_3521).
package net.minecraft;

public class class_3521 {
}
