/*
 * While active, adds ticks to the server world's method_8532 time value on every call, working on
 * the server thread through runForPlayer.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_3218;

public class TimeLapseModule
extends ExperimentModule {
    private final SliderSetting speed = this.addSlider("speed", "Speed", 40.0, 2.0, 300.0, 1.0, "x");

    public TimeLapseModule() {
        super("exp_time_lapse", "Time Lapse", "Watch sunsets and sunrises fly by", () -> class_1802.field_8557);
    }

    @Override
    public void handleStateChange(boolean active) {
        if (!active) {
            return;
        }
        // The normal tick already advances one step, so only add the rest
        long extraTicks = this.speed.getValue().longValue() - 1L;
        this.runForPlayer(player -> {
            class_3218 world = player.method_51469();
            world.method_29199(world.method_8532() + extraTicks);
        });
    }
}
