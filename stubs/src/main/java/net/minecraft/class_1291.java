// Stand-in for Minecraft's StatusEffect (intermediary class_1291).
package net.minecraft;

public class class_1291 {
    private final String translationKey;
    private final boolean beneficial;

    /**
     * Unlike the game, takes no category or colour.
     */
    public class_1291(String translationKey, boolean beneficial) { this.translationKey = translationKey; this.beneficial = beneficial; }

    public class_2561 method_5560() { return class_2561.method_43471(translationKey); }
    public boolean method_5573() { return beneficial; }
}
