// Stand-in for Minecraft's EntityAttributes (intermediary class_5134).
package net.minecraft;

public class class_5134 {
    public static final class_6880<class_1320> field_23719 = of("movement_speed", 0.1);
    public static final class_6880<class_1320> field_23724 = of("armor", 0.0);
    public static final class_6880<class_1320> field_23725 = of("armor_toughness", 0.0);
    public static final class_6880<class_1320> field_23728 = of("jump_strength", 0.7);
    public static final class_6880<class_1320> field_47760 = of("scale", 1.0);
    public static final class_6880<class_1320> field_49078 = of("gravity", 0.08);
    public static final class_6880<class_1320> field_49079 = of("safe_fall_distance", 3.0);

    private static class_6880<class_1320> of(String id, double fallback) {
        // Each attribute is a direct holder, not registered as in Minecraft.
        return class_6880.method_40223(new class_1320("attribute.name." + id, fallback));
    }
}
