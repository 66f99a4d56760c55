// Stand-in for Minecraft's TextFieldWidget (intermediary class_342).
package net.minecraft;

public class class_342 {
}
