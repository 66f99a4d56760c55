/*
 * Registers the "hearts" module in both the PVP and VISUAL categories. It has four boolean
 * toggles, one colour setting and a public static palette of eight opaque ARGB colours. The colour
 * picker is shown only while Override Default Color is on, because its visibility predicate reads
 * that toggle.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class HeartsModule extends Module {
    public final BooleanSetting sameBarAbsorption =
            addBooleanSetting("same_bar_absorption", "Same Bar Absorption", true);
    public final BooleanSetting exposeStatusEffectColor =
            addBooleanSetting("expose_status_effect_color", "Expose Status Effect Color", true);
    public final BooleanSetting shinePixel =
            addBooleanSetting("shine_pixel", "Shine Pixel", true);
    public final BooleanSetting overrideDefaultColor =
            addBooleanSetting("override_default_color", "Override Default Color", false);
    /**
     * visibleWhen receives a method reference to the toggle's getter rather than its current
     * value, so the condition follows the toggle at whatever time it is checked. The default has
     * alpha 0xFF, like every palette entry.
     */
    public final ColorSetting overrideColor =
            addColorSetting("override_color", "Override Color", 0xFF2F7DF6)
                    .visibleWhen(overrideDefaultColor::getValue);

    // 8 distinct colors: orange, yellow, green, cyan, blue, purple, pink, white
    public static final int[] heartColorPalette = {
        0xFFFF9A2E,  // orange
        0xFFFFE135,  // yellow
        0xFF5BE35B,  // green
        0xFF39D5FF,  // cyan
        0xFF6D7CFF,  // blue
        0xFFC86BFF,  // purple
        0xFFFF6BD0,  // pink
        0xFFFFFFFF,  // white
    };

    public HeartsModule() {
        super("hearts", "Hearts",
                "Replaces multiple vanilla heart rows with a single row",
                () -> class_1802.field_8279, Category.PVP, Category.VISUAL);
    }
}
