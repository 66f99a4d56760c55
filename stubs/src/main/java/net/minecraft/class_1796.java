// Stand-in for Minecraft's ItemCooldownManager (intermediary class_1796).
package net.minecraft;

public class class_1796 {
    /**
     * Never reports a cooldown here.
     */
    public boolean method_7904(class_1799 stack) { return false; }
    public float method_7905(class_1799 stack, float tickProgress) { return 0.0F; }
}
