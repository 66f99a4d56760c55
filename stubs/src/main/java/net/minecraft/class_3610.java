// Stand-in for Minecraft's FluidState (intermediary class_3610): always the empty fluid.
package net.minecraft;

public class class_3610 {
    public boolean method_15769() { return true; }
    public boolean method_15771() { return false; }
}
