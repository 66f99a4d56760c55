// Stand-in for Minecraft's ChatVisibility? (intermediary class_1659).
package net.minecraft;

public class class_1659 {
}
