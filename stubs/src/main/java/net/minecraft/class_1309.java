// Stand-in for Minecraft's LivingEntity (intermediary class_1309).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    protected final List<class_1293> effects = new ArrayList<>();
    protected float health = 20.0F;
    public int field_6235;

    public class_1309(class_1299<?> type, class_1937 world) { super(type, world); }

    public float method_6032() { return health; }
    /**
     * Fixed at 20 here; Minecraft reads the max-health attribute instead.
     */
    public float method_6063() { return 20.0F; }
    public float method_6067() { return 0.0F; }
    public int method_6096() { return 0; }
    public boolean method_29504() { return health <= 0.0F; }
    @Override public boolean method_5805() { return super.method_5805() && health > 0.0F; }
    public float method_48157() { return 0.0F; }
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> { class_1320 value = a.comp_349(); return new class_1324(value.fallback); });
    }
    public double method_45325(class_6880<class_1320> attribute) { return method_5996(attribute).method_6194(); }
    public Collection<class_1293> method_6026() { return effects; }
    public boolean method_6059(class_6880<class_1291> effect) {
        for (class_1293 e : effects) if (e.method_5579().equals(effect)) return true;
        return false;
    }
    /**
     * Every slot is empty for non-players in this stub, unlike Minecraft, which returns what is
     * equipped.
     */
    public class_1799 method_6118(class_1304 slot) { return class_1799.field_8037; }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }
    public class_1799 method_6030() { return class_1799.field_8037; }
    public boolean method_6115() { return false; }
    public boolean method_6039() { return false; }
    public class_1268 method_6058() { return class_1268.field_5808; }
    public void method_6075() { }
    public int method_6048() { return 0; }
    public int method_6014() { return 0; }
    public boolean method_6128() { return false; }
}
