// Stand-in for Minecraft's BlockTags (intermediary class_3481).
package net.minecraft;

public class class_3481 {
    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_23062 = tag("gold_ores");
    public static final class_6862<class_2248> field_28989 = tag("diamond_ores");
    public static final class_6862<class_2248> field_29194 = tag("emerald_ores");
    public static final class_6862<class_2248> field_49925 = tag("incorrect_for_netherite_tool");

    private static class_6862<class_2248> tag(String path) { return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(path)); }
}
