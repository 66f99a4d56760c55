/*
 * Registers the "title_tweaker" module with a hide toggle and a scale slider from 0.2 to 1.5,
 * whose default of 0.7 is below 1.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class TitleTweakerModule extends Module {
    public final BooleanSetting hideTitles =
            addBooleanSetting("hide", "Hide Titles", false);
    public final SliderSetting scale =
            addDoubleSettingWithTooltip("scale", "Scale", 0.7, 0.2, 1.5, 0.05, "x");

    public TitleTweakerModule() {
        super("title_tweaker", "Title Tweaker",
                "Make adjustments to the Title Display", () -> class_1802.field_8529, Category.VISUAL);
    }
}
