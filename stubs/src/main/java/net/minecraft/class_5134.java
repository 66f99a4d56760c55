// Stand-in for Minecraft's EntityAttributes (intermediary class_5134).
package net.minecraft;

public class class_5134 {
}
