// Stand-in for Minecraft's TintedParticleEffect (intermediary class_9381).
package net.minecraft;

public class class_9381 implements class_2394 {
    private final class_2400 type;
    private final int color;

    private class_9381(class_2400 type, int color) {
        this.type = type;
        this.color = color;
    }

    public static class_9381 method_58256(class_2400 type, int color) { return new class_9381(type, color); }
}
