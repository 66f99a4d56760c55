// Stand-in for Minecraft's SpawnEggItem (intermediary class_1826).
package net.minecraft;

public class class_1826 extends class_1792 {
    public class_1826(class_1792.class_1793 settings) { super(settings); }

    /** forEntity: no spawn eggs are stood in. */
    @SuppressWarnings("rawtypes")
    public static class_1826 method_8019(class_1299 type) { return null; }
}
