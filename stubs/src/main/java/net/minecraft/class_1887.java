// Stand-in for Minecraft's Enchantment (intermediary class_1887).
package net.minecraft;

public class class_1887 {
    public static class_2561 method_8179(class_6880<class_1887> enchantment, int level) {
        // Literal key and number here, whereas Minecraft builds a translated enchantment name with
        // translated level text.
        return class_2561.method_43470(enchantment.method_55840() + " " + level);
    }
}
