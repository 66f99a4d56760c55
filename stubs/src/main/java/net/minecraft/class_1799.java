// Stand-in for Minecraft's ItemStack (intermediary class_1799): item, count, damage and a components map.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    private final class_1792 item;
    private int count, damage;
    final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item != null ? item : class_1802.field_8162; this.count = count; }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public void method_7934(int amount) { count -= amount; }
    public boolean method_31574(class_1792 other) { return method_7909() == other; }
    /**
     * No item is in any tag here; Minecraft checks the item's registry tags.
     */
    public boolean method_31573(class_6862<class_1792> tag) { return false; }
    public int method_7919() { return damage; }
    public int method_7936() { return item.maxDamage; }
    public boolean method_7963() { return !method_7960() && item.maxDamage > 0; }
    public boolean method_7986() { return method_7963() && damage > 0; }
    public class_1814 method_7932() { return item.rarity; }
    public class_2561 method_7964() { return class_2561.method_43471(item.translationKey()); }
    public class_1839 method_7976() { return class_1839.field_8952; }
    public int method_7935(class_1309 user) { return 0; }
    /**
     * Reports no attribute modifiers here, where Minecraft passes each one for the slot.
     */
    public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) { }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) components.get(type); }
    public <T> T method_58695(class_9331<? extends T> type, T fallback) { T value = method_58694(type); return value != null ? value : fallback; }
    public boolean method_57826(class_9331<?> type) { return components.containsKey(type); }

    public class_1799 method_7972() { return method_46651(count); }
    public class_1799 method_46651(int count) {
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage; copy.components.putAll(components);
        return copy;
    }

    public static boolean method_7984(class_1799 left, class_1799 right) { return left.method_31574(right.method_7909()); }
    public static boolean method_31577(class_1799 left, class_1799 right) {
        return method_7984(left, right) && (left.method_7960() && right.method_7960() || left.components.equals(right.components));
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
