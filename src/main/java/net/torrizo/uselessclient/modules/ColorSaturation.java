/*
 * Builds a post effect id in the uselessclient namespace from the selected saturation level, which
 * getPostEffect hands to its caller.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2960;

public class ColorSaturation extends Module {

    private final ChoiceSetting level = addModeSetting("level", "Saturation", "Vibrant",
            "Grayscale", "Washed Out", "Vibrant", "Very Vibrant", "Extreme");

    public ColorSaturation() {
        super("colorsaturation", "Color Saturation", "Adjust your display color saturation settings", () -> class_1802.field_8669, Category.VISUAL);
    }

    public class_2960 getPostEffect() {
        // The id carries the index of the selected choice, not its label, so reordering the
        // choices changes which effect each label loads.
        return class_2960.method_60655("uselessclient", "saturation_" + level.getIndex());
    }
}
