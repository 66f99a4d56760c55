// Stand-in for Minecraft's PlayerAbilities (intermediary class_1656).
package net.minecraft;

public class class_1656 {
    public boolean field_7479;

    public float method_7253() { return 0.1F; }
}
