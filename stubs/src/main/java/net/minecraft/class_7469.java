// Stand-in for Minecraft's MessageSignatureData (intermediary class_7469).
package net.minecraft;

public class class_7469 {
}
