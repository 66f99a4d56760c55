/*
 * Shows the last hit distance stored in InputTracker, to two decimals, until the reset delay has
 * passed since InputTracker.lastCheckTime.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ReachDisplayModule extends HudModule {
    private final SliderSetting resetDelay = addDoubleSettingWithTooltip("hold", "Reset after", 2.0, 1.0, 10.0, 1.0, "s");

    public ReachDisplayModule() {
        super("reach_display", "Reach Display", "Shows the distance when hitting a player", () -> class_1802.field_8600, 0.005, 0.85, Category.PVP);
    }

    @Override
    public void render(class_332 context, boolean editor) {
        // A negative lastDistance counts as no reading. With a 2 s delay, the value stays for 2000
        // ms.
        boolean fresh = InputTracker.lastDistance >= 0 &&
                System.currentTimeMillis() - InputTracker.lastCheckTime < resetDelay.getValue().doubleValue() * 1000.0;

        String text = fresh
                ? String.format(Locale.ROOT, "%.2f blocks", InputTracker.lastDistance)
                : "Hasn't attacked";

        drawBoxedText(context, text);
    }
}
