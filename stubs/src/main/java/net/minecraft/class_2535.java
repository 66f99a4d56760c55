// Stand-in for Minecraft's ClientConnection (intermediary class_2535).
package net.minecraft;

public class class_2535 {
}
