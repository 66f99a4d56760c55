// Stand-in for Minecraft's EnderPearlItem (intermediary class_1776).
package net.minecraft;

public class class_1776 extends class_1792 {
}
