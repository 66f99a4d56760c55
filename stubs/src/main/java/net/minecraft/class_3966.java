// Stand-in for Minecraft's EntityHitResult (intermediary class_3966).
package net.minecraft;

public class class_3966 extends class_239 {
}
