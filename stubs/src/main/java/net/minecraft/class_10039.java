// Stand-in for Minecraft's ItemEntityRenderState (intermediary class_10039).
package net.minecraft;

public class class_10039 extends class_10017 {
    public float field_53435;
    public final class_10444 field_55310 = new class_10444();
}
