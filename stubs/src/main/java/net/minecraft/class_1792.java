// Stand-in for Minecraft's Item (intermediary class_1792): keeps what its settings set.
package net.minecraft;

public class class_1792 {
    final int maxCount, maxDamage;
    final class_1814 rarity;
    final class_5321<class_1792> key;
    final boolean blockPrefixed;

    public class_1792(class_1793 settings) {
        maxCount = settings.maxCount; maxDamage = settings.maxDamage; rarity = settings.rarity;
        key = settings.key; blockPrefixed = settings.blockPrefixed;
    }

    private class_2960 id() { return key != null ? key.method_29177() : class_7923.field_41178.method_10221(this); }
    String translationKey() { return (blockPrefixed ? "block." : "item.") + id().method_12836() + "." + id().method_12832(); }

    @Override public String toString() { return id().toString(); }

    /** Item.TooltipContext (only named as a callback parameter type). */
    public interface class_9635 {
    }

    /** Item.Settings: each setter keeps its value and returns this. */
    public static class class_1793 {
        int maxCount = 64, maxDamage;
        class_1814 rarity = class_1814.field_8906;
        boolean fireproof, blockPrefixed;
        class_5321<class_1792> key;
        Object material;
        class_8051 armorType;
        float attackDamage, attackSpeed;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
        public class_1793 method_24359() { fireproof = true; return this; }
        public class_1793 method_63686(class_5321<class_1792> key) { this.key = key; return this; }
        public class_1793 method_63685() { blockPrefixed = true; return this; }
        public class_1793 method_66333(class_9886 material, float damage, float speed) { return tool(material, damage, speed); }
        public class_1793 method_66330(class_9886 material, float damage, float speed) { return tool(material, damage, speed); }
        public class_1793 method_67190(class_9886 material, float damage, float speed) { return tool(material, damage, speed); }
        public class_1793 method_67193(class_9886 material, float damage, float speed) { return tool(material, damage, speed); }
        public class_1793 method_67192(class_9886 material, float damage, float speed) { return tool(material, damage, speed); }
        public class_1793 method_66332(class_1741 material, class_8051 type) {
            // Max damage is the material's durability as is; Minecraft multiplies it by a base
            // value per armor type.
            this.material = material; armorType = type; maxDamage = material.durability; maxCount = 1; return this;
        }

        private class_1793 tool(class_9886 material, float damage, float speed) {
            this.material = material; attackDamage = damage; attackSpeed = speed; maxDamage = material.durability; maxCount = 1; return this;
        }
    }
}
