/*
 * Reads click rates from InputTracker and shows left clicks, adding right clicks when the setting
 * is on; the preview uses 12 and 3.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class CpsHud extends HudModule {
    /**
     * Off by default, so only left clicks show until the setting is switched on.
     */
    private final BooleanSetting showRight = addBooleanSetting("right", "Show Right Clicks", false);

    public CpsHud() {
        super("cps", "CPS", "Display your clicks per second", () -> class_1802.field_8366, 0.005, 0.06, Category.PVP);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        int left = preview ? 12 : InputTracker.clicksPerSecond();
        int right = preview ? 3 : InputTracker.rightClicksPerSecond();
        // With the setting on and rates of 12 and 3, the text is "12 | 3 CPS".
        drawBoxedText(g, showRight.getValue2() ? left + " | " + right + " CPS" : left + " CPS");
    }
}
