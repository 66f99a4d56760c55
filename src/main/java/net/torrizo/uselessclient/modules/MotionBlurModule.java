/*
 * Registers the "motionblur" module with a five-choice strength setting and maps the selected
 * choice to a post-effect identifier in the "uselessclient" namespace.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_2960;

public class MotionBlurModule extends Module {
    private final ChoiceSetting strength = addModeSetting("strength", "Strength",
            "Medium", "Low", "Medium", "High", "Very High", "Extreme");

    public MotionBlurModule() {
        super("motionblur", "Motion Blur", "Blur your vision, make sure it's not too high",
                () -> class_1802.field_8614, Category.VISUAL);
    }

    /**
     * The post effect id for the selected strength.
     */
    public class_2960 getPostEffect() {
        // The id is built from the choice's index rather than its label, so reordering or
        // inserting options changes which motion_blur_N effect each label selects.
        return class_2960.method_60655("uselessclient", "motion_blur_" + strength.getIndex());
    }
}
