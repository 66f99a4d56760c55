// Stand-in for Minecraft's Potions (intermediary class_1847): plain entries.
package net.minecraft;

/**
 * Entries are direct holders, not registered references.
 */
public class class_1847 {
    public static final class_6880<class_1842> field_8967 = class_6880.method_40223(new class_1842());
    public static final class_6880<class_1842> field_8980 = class_6880.method_40223(new class_1842());
    public static final class_6880<class_1842> field_8985 = class_6880.method_40223(new class_1842());
    public static final class_6880<class_1842> field_8999 = class_6880.method_40223(new class_1842());
}
