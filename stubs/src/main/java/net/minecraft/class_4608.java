// Stand-in for Minecraft's OverlayTexture (intermediary class_4608): every overlay is the default one.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 0;

    /**
     * Ignores both arguments, whereas Minecraft packs u and the hurt flag into the value.
     */
    public static int method_23624(float u, boolean hurt) { return field_21444; }
}
