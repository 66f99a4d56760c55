// Stand-in for Minecraft's PlayerEntityRenderState (intermediary class_10055).
package net.minecraft;

public class class_10055 extends class_10042 {
    public boolean field_53333;
    public boolean field_53410;
    public class_1799 field_53418;
    public class_8685 field_53520;
    public int field_53528;
    public boolean field_53532;
    public float field_53534;
    public float field_53536;
    public float field_53537;
    public int field_53538;
}
