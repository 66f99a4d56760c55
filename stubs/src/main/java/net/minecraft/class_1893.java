// Stand-in for Minecraft's Enchantments (intermediary class_1893).
package net.minecraft;

/**
 * Only six enchantment keys are stood in.
 */
public class class_1893 {
    private static final class_5321<class_2378<class_1887>> REGISTRY = class_5321.method_29180(class_2960.method_60656("enchantment"));
    public static final class_5321<class_1887> field_9111 = key("protection");
    public static final class_5321<class_1887> field_9095 = key("fire_protection");
    public static final class_5321<class_1887> field_9107 = key("blast_protection");
    public static final class_5321<class_1887> field_9096 = key("projectile_protection");
    public static final class_5321<class_1887> field_9101 = key("mending");
    public static final class_5321<class_1887> field_9097 = key("thorns");

    private static class_5321<class_1887> key(String path) { return class_5321.method_29179(REGISTRY, class_2960.method_60656(path)); }
}
