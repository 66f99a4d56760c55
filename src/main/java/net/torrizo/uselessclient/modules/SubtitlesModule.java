/*
 * Registers the "subtitles" module with scale, tint and colouring settings, and on enable switches
 * the game option returned by method_42443 to true.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class SubtitlesModule extends Module {
    public final SliderSetting scale =
            addDoubleSettingWithTooltip("scale", "Scale", 1.0, 0.5, 2.0, 0.05, "x");
    public final ColorSetting tint =
            addColorSetting("tint", "Text Tint", 0xFF2F7DF6);
    public final BooleanSetting coloredSubtitles =
            addBooleanSetting("colored", "Colored Subtitles", true);

    public SubtitlesModule() {
        super("subtitles", "Subtitles", "Add color and other features to subtitles",
                () -> class_1802.field_8643, Category.VISUAL);
    }

    @Override
    protected void onEnable() {
        // Skipped when field_1690 is null. Nothing in this class sets the option back when the
        // module is disabled.
        if (client.field_1690 != null) {
            client.field_1690.method_42443().method_41748(true);
        }
    }
}
