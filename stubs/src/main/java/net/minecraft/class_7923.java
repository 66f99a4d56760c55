// Stand-in for Minecraft's Registries (intermediary class_7923): empty registries filled by class_2378.method_39197/method_10230.
package net.minecraft;

public class class_7923 {
    private static final class_2960 AIR = class_2960.method_60656("air");
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_7924.field_41254, AIR);
    @SuppressWarnings("rawtypes")
    public static final class_2378<class_1299> field_41177 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("entity_type")), class_2960.method_60656("pig"));
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_7924.field_41197, AIR);
    public static final class_2378<class_1761> field_44687 = new class_2370<>(class_5321.method_29180(class_2960.method_60656("item_group")), null);
}
