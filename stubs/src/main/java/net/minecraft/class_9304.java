// Stand-in for Minecraft's ItemEnchantmentsComponent (intermediary class_9304): enchantment entries with levels.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_9304 {
    public static final class_9304 field_49385 = new class_9304();
    private final Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();

    public Set<class_6880<class_1887>> method_57534() { return levels.keySet(); }
    /**
     * Always an empty set; the game gives each enchantment paired with its level.
     */
    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() { return Set.of(); }
}
