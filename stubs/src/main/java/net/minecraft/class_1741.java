// Stand-in for Minecraft's ArmorMaterial (intermediary class_1741): keeps what it is built with.
package net.minecraft;

import java.util.Map;

/**
 * Fields are package-private with no accessors, unlike the game's record and its component
 * methods.
 */
public class class_1741 {
    final int durability, enchantability;
    final Map<class_8051, Integer> defense;
    final class_6880<class_3414> equipSound;
    final float toughness, knockbackResistance;
    final class_6862<class_1792> repairIngredient;
    final class_5321<class_10394> assetId;

    public class_1741(int durability, Map<class_8051, Integer> defense, int enchantability, class_6880<class_3414> equipSound,
            float toughness, float knockbackResistance, class_6862<class_1792> repairIngredient, class_5321<class_10394> assetId) {
        this.durability = durability; this.defense = defense; this.enchantability = enchantability; this.equipSound = equipSound;
        this.toughness = toughness; this.knockbackResistance = knockbackResistance; this.repairIngredient = repairIngredient; this.assetId = assetId;
    }
}
