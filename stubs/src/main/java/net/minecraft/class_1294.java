// Stand-in for Minecraft's StatusEffects (intermediary class_1294).
package net.minecraft;

public class class_1294 {
    /**
     * Holds only six effects, where Minecraft's StatusEffects defines many more.
     */
    public static final class_6880<class_1291> field_5904 = of("speed", true);
    public static final class_6880<class_1291> field_5909 = of("slowness", false);
    public static final class_6880<class_1291> field_5910 = of("strength", true);
    public static final class_6880<class_1291> field_5918 = of("fire_resistance", true);
    public static final class_6880<class_1291> field_5899 = of("poison", false);
    public static final class_6880<class_1291> field_5920 = of("wither", false);

    private static class_6880<class_1291> of(String id, boolean beneficial) {
        return class_6880.method_40223(new class_1291("effect.minecraft." + id, beneficial));
    }
}
