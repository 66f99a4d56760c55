// Stand-in for Minecraft's LivingEntityRenderState (intermediary class_10042).
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53446;
    public float field_53447;
    public float field_53448;
    public float field_53453 = 1.0F;
}
