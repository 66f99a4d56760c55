/*
 * Provides a camera sway pair on request; the module has no per-tick behaviour of its own.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class WobblyCameraModule
extends ExperimentModule {
    private final SliderSetting strength = this.addSlider("strength", "Wobble", 6.0, 1.0, 20.0, 1.0, "\u00b0");

    public WobblyCameraModule() {
        super("exp_wobbly_camera", "Wobbly Camera", "The world sways like a ship at sea", () -> class_1802.field_20417);
    }

    /**
     * Returns null when the module is missing or inactive, or there is no player. Otherwise it
     * takes the player's field_6012 plus tickDelta over 20, so 40 gives 2.0, and returns two sine
     * values scaled by the slider, the second at 0.4 of it with a different frequency and phase.
     */
    public static float[] computeSway(float tickDelta) {
        WobblyCameraModule module = ModuleManager.getModule(WobblyCameraModule.class);
        if (module == null || !module.isActive() || client.field_1724 == null) {
            return null;
        }
        float time = (client.field_1724.field_6012 + tickDelta) / 20.0f;
        float strength = module.strength.getValue().floatValue();
        return new float[]{(float)Math.sin(time * 1.3) * strength, (float)Math.sin(time * 0.9 + 1.0) * strength * 0.4f};
    }
}
