// Stand-in for Minecraft's BlockState (intermediary class_2680); host constructor (block). Keeps the property values set on it; no shapes are simulated.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private static final class_3610 EMPTY_FLUID = new class_3610();
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    public class_2680(class_2248 block) { this(block, Map.of()); }
    private class_2680(class_2248 block, Map<class_2769<?>, Object> values) { this.block = block; this.values = values; }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 other) { return block == other; }
    /**
     * Only plain air counts as air here, while the game also counts cave air and void air.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }
    public boolean method_26164(class_6862<class_2248> tag) { return false; }
    public <T, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        Map<class_2769<?>, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }
    /**
     * A property that was never set gives null here, while the game throws for a property the
     * state lacks.
     */
    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) { return (T) values.get(property); }
    public class_3620 method_26205(class_1937 world, class_2338 pos) { return block.settings.mapColor; }
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return false; }
    public class_265 method_26218(class_1937 world, class_2338 pos) { return new class_265(); }
    public class_265 method_26220(class_1937 world, class_2338 pos) { return new class_265(); }
    public class_3610 method_26227() { return EMPTY_FLUID; }

    @Override public String toString() { return "BlockState{" + block + "}"; }
}
