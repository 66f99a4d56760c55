/*
 * Registers the "tablist" module with ping-display, header and background settings for the player
 * list.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class TablistModule extends Module {
    public final BooleanSetting pingNumbers =
            addBooleanSetting("ping_numbers", "Display Ping As Number", true);
    public final BooleanSetting staticPingColor =
            addBooleanSetting("static_ping_color", "Static Ping Color", false)
                    .visibleWhen(pingNumbers::getValue);
    /**
     * Shown only when both Display Ping As Number and Static Ping Color are on. The lambda checks
     * both at the time it is asked, so this picker follows the toggle whose own visibility depends
     * on the first.
     */
    public final ColorSetting pingColor =
            addColorSetting("ping_color", "Ping Color", 0xFF55FF55)
                    .visibleWhen(() -> pingNumbers.getValue() && staticPingColor.getValue());
    public final BooleanSetting hideHeader =
            addBooleanSetting("hide_header", "Disable Header & Footer", false);
    /**
     * The default alpha is 0x20, so rows are only faintly tinted.
     */
    public final ColorSetting rowColor = addColorSetting("row_color", "Row Color", 0x20FFFFFF);
    public final SliderSetting opacity =
            addDoubleSettingWithTooltip("opacity", "Background Opacity", 50.0, 0.0, 100.0, 5.0, "%");

    public TablistModule() {
        super("tablist", "Tablist", "Tweak tablist settings",
                () -> class_1802.field_8407, Category.SERVER);
    }
}
