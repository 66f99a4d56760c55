/*
 * Holds only settings for the chat display: timestamps with a 24h or 12h format, bracket removal,
 * background opacity from 0 to 100 % in steps of 5, and a switch that removes the background.
 * Other code reads these public fields.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class CustomChat extends Module {
    public final BooleanSetting timestamps = addBooleanSetting("timestamps", "Timestamps", false);
    /**
     * The format choice is offered only while timestamps is on.
     */
    public final ChoiceSetting timeFormat = (ChoiceSetting) addModeSetting("time_format", "Timestamp Format", "24h", "24h", "12h").visibleWhen(timestamps::getValue);
    public final BooleanSetting noBrackets = addBooleanSetting("no_brackets", "Remove Angle Brackets", false);
    public final SliderSetting backgroundOpacity = addDoubleSettingWithTooltip("bg", "Background Opacity", 50.0, 0.0, 100.0, 5.0, "%");
    public final BooleanSetting noBackground = addBooleanSetting("no_bg", "Remove Background", false);

    public CustomChat() {
        super("custom_chat", "Custom Chat", "Tweak your chat display", () -> class_1802.field_8674, Category.UTILITY);
    }
}
