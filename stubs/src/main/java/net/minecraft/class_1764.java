// Stand-in for Minecraft's CrossbowItem (intermediary class_1764).
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(class_1792.class_1793 settings) { super(settings); }

    /**
     * Always 0 here; Minecraft computes a pull time.
     */
    public static int method_7775(class_1799 stack, class_1309 user) { return 0; }
}
