/*
 * Holds four public fog switches and no logic of its own, so other code reads the fields directly.
 * The constructor sets locked to true.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class CustomFog extends Module {

    /**
     * Public so outside code can call getValue directly. The defaults are on, on, off and off in
     * field order.
     */
    public final BooleanSetting noFog = addBooleanSetting("no_fog", "Disable Distance Fog", true);
    public final BooleanSetting clearWater = addBooleanSetting("clear_water", "Clear Water", true);
    public final BooleanSetting clearLava = addBooleanSetting("clear_lava", "Clear Lava", false);
    public final BooleanSetting noBlindness = addBooleanSetting("no_blindness", "Ignore Blindness/Darkness Fog", false);

    public CustomFog() {
        super("customfog", "Custom Fog", "Custom fog settings and clear water", () -> class_1802.field_8705, Category.VISUAL);
        locked = true;
    }
}
