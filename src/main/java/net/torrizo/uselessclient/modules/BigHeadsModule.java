package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_591;

/**
 * Bobblehead mode: scales the head part of player models.
 */
public class BigHeadsModule extends ExperimentModule {

    /**
     * Default 2.0, range 1.2 to 3.5 in steps of 0.1; the tooltip suffix is "x".
     */
    private final SliderSetting headSize = addDoubleSettingWithTooltip(
            "size", "Head size", 2.0D, 1.2D, 3.5D, 0.1D, "x");

    public BigHeadsModule() {
        super("exp_big_heads", "Big Heads", "Bobblehead mode for every player", () -> class_1802.field_8575);
    }

    /** Sets the model's head scale when the module is active. */
    public static void applyBigHeads(class_591 model) {
        BigHeadsModule module = ModuleManager.getModule(BigHeadsModule.class);
        // When missing or inactive the model is not touched at all.
        if (module == null || !module.isActive()) return;
        float scale = module.headSize.getValue().floatValue();
        // The same value goes into all three fields, for example 2.0 each.
        model.field_3398.field_37938 = scale;
        model.field_3398.field_37939 = scale;
        model.field_3398.field_37940 = scale;
    }
}
