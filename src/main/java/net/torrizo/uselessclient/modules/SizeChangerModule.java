/*
 * Applies one attribute modifier, keyed "scale", to the server-side player through
 * ExperimentAttributeModule, sized from a multiplier slider.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1322;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

public class SizeChangerModule
extends ExperimentAttributeModule {
    private final SliderSetting size = this.addSlider("size", "Size", 0.3, 0.1, 5.0, 0.05, "x");

    public SizeChangerModule() {
        super("exp_size_changer", "Size Changer", "Become tiny as a mouse or huge as a giant", () -> class_1802.field_17517);
    }

    @Override
    double getValue() {
        return this.size.getValue().doubleValue();
    }

    @Override
    void applyToPlayer(class_3222 player, double value, boolean active) {
        // The multiplier becomes an offset from 1: 0.3x gives -0.7, 5x gives 4.0, and 1x gives 0.
        this.applyAttribute(player, class_5134.field_47760, "scale", value - 1.0, class_1322.class_1323.field_6330, active);
    }
}
