/*
 * Shows the hit counter kept in InputTracker.hitCount as a boxed label, reading it afresh on each
 * render.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ComboDisplay extends HudModule {

    public ComboDisplay() {
        super("combo_display", "Combo Display", "Display number of consecutive hits", () -> class_1802.field_8371,
                0.005, 0.8, Category.PVP);
    }

    @Override
    public void render(class_332 guiGraphics, boolean preview) {
        int combo = InputTracker.hitCount;
        // A count of zero shows "No Combo" instead of "0 Combo".
        String text = combo == 0 ? "No Combo" : combo + " Combo";
        drawBoxedText(guiGraphics, text);
    }
}
