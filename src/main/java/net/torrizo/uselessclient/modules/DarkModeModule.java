/*
 * Registers the "darkmode" module with one percent slider, Darkness, defaulting to 50 and bounded
 * from 10 to 90 in steps of 5.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class DarkModeModule extends Module {
    public final SliderSetting darkness =
            addDoubleSettingWithTooltip("strength", "Darkness", 50.0,10.0, 90.0, 5.0, "%");

    public DarkModeModule() {
        super("darkmode", "Dark Mode", "Dark mode for Minecraft GUI",
                () -> class_1802.field_8226, Category.VISUAL);
    }
}
