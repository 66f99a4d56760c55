// Stand-in for Minecraft's EntityAttribute (intermediary class_1320).
package net.minecraft;

public class class_1320 {
    final String translationKey;
    final double fallback;

    public class_1320(String translationKey, double fallback) { this.translationKey = translationKey; this.fallback = fallback; }
}
