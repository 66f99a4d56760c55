/*
 * Registers the "scoreboard" module with display settings and a key binding. Each tick, a click on
 * that binding flips the Hide Scoreboard setting, so the key and the menu toggle share one state.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ScoreboardModule extends Module {
    public final BooleanSetting hideScoreboard =
            addBooleanSetting("hide", "Hide Scoreboard", false);
    public final MouseBindSetting toggleKey =
            addIntSetting("toggle_key", "Show/Hide Key", -1);
    public final BooleanSetting showNumbers =
            addBooleanSetting("show_numbers", "Show Numbers", false);
    public final ColorSetting titleBackground =
            addColorSetting("title_bg", "Title Background", 0x66000000);
    public final BooleanSetting disableCornerRadius = addBooleanSetting("no_corner_radius", "Disable Corner Radius", false);
    public final SliderSetting scale =
            addDoubleSettingWithTooltip("scale", "Scale", 1.0, 0.5, 2.0, 0.05, "x");
    /**
     * The horizontal offset can only be zero or negative (-400 to 0), while the vertical offset
     * ranges both ways from -200 to 200.
     */
    public final SliderSetting offsetX =
            addDoubleSettingWithTooltip("offset_x", "Horizontal Offset", 0, -400, 0, 1, "px");
    public final SliderSetting offsetY =
            addDoubleSettingWithTooltip("offset_y", "Vertical Offset", 0, -200, 200, 1, "px");

    public ScoreboardModule() {
        super("scoreboard", "Scoreboard", "Customize scoreboard", () -> class_1802.field_8788, Category.SERVER, Category.VISUAL);
    }

    @Override
    public void onTick() {
        if (toggleKey.consumeClick()) hideScoreboard.toggle();
    }
}
