// Stand-in for Minecraft's RecipeToast (intermediary class_367).
package net.minecraft;

public class class_367 implements class_368 {
}
