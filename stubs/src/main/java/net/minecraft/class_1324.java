// Stand-in for Minecraft's EntityAttributeInstance (intermediary class_1324): keeps the base value and the modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(double baseValue) { this.baseValue = baseValue; }

    public double method_6201() { return baseValue; }
    public void method_6192(double baseValue) { this.baseValue = baseValue; }
    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }
    public void method_55696(class_1322 modifier) { modifiers.put(modifier.comp_2447(), modifier); }
    /**
     * The result is not clamped to the attribute's allowed range, as Minecraft does after applying
     * the three operations.
     */
    public double method_6194() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
        double result = value;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) result += value * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
        return result;
    }
}
