/*
 * Has no behavior of its own: it holds a hide switch, a scale from 0.5x to 2x in 0.05 steps and a
 * vertical offset from 0 to 200 px, all as public fields for other code to read.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class BossBar extends Module {
    public final BooleanSetting hideBossBar = addBooleanSetting("hide", "Hide Boss Bar", false);
    public final SliderSetting scale = addDoubleSettingWithTooltip("scale", "Scale", 1.0, 0.5, 2.0, 0.05, "x");
    public final SliderSetting offsetY = addDoubleSettingWithTooltip("offset_y", "Vertical Offset", 0.0, 0.0, 200.0, 1.0, "px");

    public BossBar() {
        super("boss_bar", "Boss Bar", "Customize your bossbar", () -> class_1802.field_8712, Category.VISUAL);
    }
}
