/*
 * Registers the "customf3" module in the UTILITY category with two public boolean settings, both
 * defaulting to true, for removing the debug text background and drawing text shadow.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class CustomF3Module extends Module {
    public final BooleanSetting removeTextBackground =
            addBooleanSetting("no_bg", "Remove Text Background", true);
    public final BooleanSetting textShadow =
            addBooleanSetting("shadow", "Text Shadow", true);

    public CustomF3Module() {
        super("customf3", "Custom F3",
                "Customize your debug screen",
                () -> class_1802.field_8866, Category.UTILITY);
    }
}
