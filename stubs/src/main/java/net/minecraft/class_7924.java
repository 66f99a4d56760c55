// Stand-in for Minecraft's RegistryKeys (intermediary class_7924).
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60656("dimension"));
    /** The dimension options registry (its value type is not stood in). */
    public static final class_5321<class_2378<Object>> field_41224 = class_5321.method_29180(class_2960.method_60656("dimension_options"));
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60656("block"));
}
