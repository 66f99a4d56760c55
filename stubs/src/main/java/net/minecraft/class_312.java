// Stand-in for Minecraft's Mouse (intermediary class_312).
package net.minecraft;

public class class_312 {
    /**
     * These are never set, so both scaled positions always come out 0.
     */
    private double x;
    private double y;

    public double method_68879(class_1041 window) { return x * window.method_4486() / window.method_4489(); }
    public double method_68883(class_1041 window) { return y * window.method_4502() / window.method_4506(); }
}
