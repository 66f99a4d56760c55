// Stand-in for Minecraft's DustColorTransitionParticleEffect (intermediary class_5743).
package net.minecraft;

public class class_5743 implements class_2394 {
    private final int fromColor;
    private final int toColor;
    private final float scale;

    public class_5743(int fromColor, int toColor, float scale) {
        this.fromColor = fromColor;
        this.toColor = toColor;
        this.scale = scale;
    }
}
