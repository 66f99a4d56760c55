/*
 * Applies two attribute modifiers, keyed "gravity" and "safe_fall", to the server-side player
 * through ExperimentAttributeModule.applyAttribute, using a percentage from the gravity slider.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1322;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public class MoonGravityModule
extends ExperimentAttributeModule {
    private final SliderSetting gravity = this.addSlider("gravity", "Gravity", 17.0, 5.0, 100.0, 1.0, "%");

    public MoonGravityModule() {
        super("exp_moon_gravity", "Moon Gravity", "Float like an astronaut - big jumps, slow falls, no fall damage", () -> class_1802.field_20399);
    }

    @Override
    double getValue() {
        return this.gravity.getValue().doubleValue();
    }

    @Override
    void applyToPlayer(class_3222 player, double value, boolean active) {
        // The percent becomes an offset from 1: 17 gives 0.17 - 1 = -0.83, and 100 gives 0.
        this.applyAttribute(player, class_5134.field_49078, "gravity", value / 100.0 - 1.0, class_1322.class_1323.field_6331, active);
        // A fixed 1000.0, independent of the slider, passed with the same active flag.
        this.applyAttribute(player, class_5134.field_49079, "safe_fall", 1000.0, class_1322.class_1323.field_6328, active);
    }
}
