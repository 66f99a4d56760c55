// Stand-in for Minecraft's LevelLoadingScreen progress holder (intermediary class_11653, 1.21.9+).
package net.minecraft;

public class class_11653 {
    public boolean method_72906() { return false; }
}
