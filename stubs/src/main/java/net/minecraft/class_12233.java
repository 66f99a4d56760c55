// Stand-in for Minecraft's ChatHud nested (1.21.11, only in mixin descriptor) (intermediary class_12233).
package net.minecraft;

public class class_12233 {
}
