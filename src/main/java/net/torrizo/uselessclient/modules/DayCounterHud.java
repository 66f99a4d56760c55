/*
 * Shows the day as method_8532 divided by 24000 plus one, or day 1 in preview or when there is no
 * world.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class DayCounterHud extends HudModule {

    public DayCounterHud() {
        super("day_counter", "Day Counter", "Display the current in-game day", () -> class_1802.field_8557, 0.9, 0.26, Category.UTILITY);
    }

    /**
     * Integer division: tick 23999 is still day 1 and tick 24000 is day 2.
     */
    @Override
    public void render(class_332 g, boolean preview) {
        // 24000 ticks per day; the first day is day 1.
        drawBoxedText(g, "Day " + (preview || client.field_1687 == null ? 1 : client.field_1687.method_8532() / 24000L + 1));
    }
}
