// Stand-in for Minecraft's BlockHitResult (intermediary class_3965).
package net.minecraft;

public class class_3965 extends class_239 {
}
