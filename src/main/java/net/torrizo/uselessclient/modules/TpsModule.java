/*
 * Renders an estimated server ticks-per-second value as boxed HUD text.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class TpsModule extends HudModule {
    public TpsModule() { super("tps", "TPS", "Estimate server TPS", () -> class_1802.field_8619, 0.9, 0.21, Category.SERVER); }
    @Override public void render(class_332 c, boolean preview) {
        // In the server branch, the value is floored at 50 before dividing, so the result caps at
        // 20; 100 gives 10.0. Otherwise InputTracker.tps is shown.
        double value = client.method_47392() && client.method_1576() != null ? Math.min(20.0, 1000.0 / Math.max(50.0F, client.method_1576().method_54832())) : InputTracker.tps;
        drawBoxedText(c, String.format(Locale.ROOT, "%.1f TPS", value));
    }
}
