// Stand-in for Minecraft's WindChargeItem (intermediary class_9239).
package net.minecraft;

public class class_9239 extends class_1792 {
}
