/*
 * Declares the animation settings: swing duration in ticks (2 to 20, default 6, step 1), turning
 * off the item switch animation, and making swing speed ignore Haste/Fatigue. Nothing in this
 * class reads them.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class AnimationsModule extends Module {

    public final SliderSetting swingDuration = addDoubleSetting("swing_speed", "Swing Duration", 6.0, 2.0, 20.0, 1, " ticks");
    public final BooleanSetting disableItemSwitchAnimation = addBooleanSetting("no_equip", "Disable Item Switch Animation", true);
    public final BooleanSetting ignoreHaste = addBooleanSetting("ignore_haste", "Swing Speed ignores Haste/Fatigue", true);

    public AnimationsModule() {
        super("animations", "Animations", "Modify player animations", () -> class_1802.field_8894, Category.VISUAL, Category.PVP);
    }
}
