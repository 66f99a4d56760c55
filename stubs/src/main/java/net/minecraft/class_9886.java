// Stand-in for Minecraft's ToolMaterial (intermediary class_9886): keeps what it is built with.
package net.minecraft;

public class class_9886 {
    final class_6862<class_2248> incorrectBlocksForDrops;
    final int durability, enchantability;
    final float speed, attackDamageBonus;
    final class_6862<class_1792> repairItems;

    public class_9886(class_6862<class_2248> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
            int enchantability, class_6862<class_1792> repairItems) {
        this.incorrectBlocksForDrops = incorrectBlocksForDrops; this.durability = durability; this.speed = speed;
        this.attackDamageBonus = attackDamageBonus; this.enchantability = enchantability; this.repairItems = repairItems;
    }
}
