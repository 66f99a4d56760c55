// Stand-in for Minecraft's PlayerEntityModel (intermediary class_591).
package net.minecraft;

public class class_591 {
}
