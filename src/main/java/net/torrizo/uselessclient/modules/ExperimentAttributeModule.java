package net.torrizo.uselessclient.modules;

import java.util.function.Supplier;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * Base for experiment modules that adjust a player attribute. Subclasses
 * provide the value and apply it; this class pushes it to the players on
 * each state change that alters the value.
 */
abstract class ExperimentAttributeModule extends ExperimentModule {

    /**
     * Starts as NaN so the first enable always applies. Double.compare treats NaN as equal to NaN,
     * so a disable while never enabled is skipped.
     */
    private double lastValue = Double.NaN;

    ExperimentAttributeModule(String id, String name, String description, Supplier<class_1792> icon) {
        super(id, name, description, icon);
    }

    /**
     * The value to apply while enabled; read again on every state change.
     */
    abstract double getValue();

    /**
     * Applies the value to a player; called with NaN and {@code enabled}
     * false when the module is turned off.
     */
    abstract void applyToPlayer(class_3222 player, double value, boolean enabled);

    @Override
    public void handleStateChange(boolean enabled) {
        double value = enabled ? getValue() : Double.NaN;
        // Repeated state changes with an unchanged value do nothing. Disable to disable (NaN vs
        // NaN) is also a no-op.
        if (Double.compare(value, lastValue) == 0) return;
        lastValue = value;
        runForPlayer(player -> applyToPlayer(player, value, enabled));
    }

    /**
     * Helper for subclasses: (re)applies one modifier by stable id,
     * removing any previous instance first so the call is idempotent.
     */
    static void applyAttribute(class_3222 player, class_6880<class_1320> attribute, String id, double value, class_1322.class_1323 operation, boolean enabled) {
        class_1324 instance = player.method_5996(attribute);
        // Players without this attribute are left unchanged.
        if (instance == null) return;
        // The id is fixed per experiment, so re-applying replaces the earlier modifier instead of
        // stacking.
        class_2960 tid = class_2960.method_60655("uselessclient", "experiment_" + id);
        instance.method_6200(tid);
        if (enabled) {
            instance.method_55696(new class_1322(tid, value, operation));
        }
    }
}
