// Stand-in for Minecraft's ItemRenderState (intermediary class_10444): holds no item, draws nothing.
package net.minecraft;

public class class_10444 {
    public class_10444() {}

    public boolean method_65606() { return true; }
    public class_238 method_72173() { return null; }
    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {}
}
