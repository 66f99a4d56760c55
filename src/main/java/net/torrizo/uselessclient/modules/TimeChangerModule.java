/*
 * Holds the chosen time of day. getTime converts the preset name into a tick value, and the Custom
 * slider covers 0 to 23999 in steps of 100 and is shown only while Custom is selected.
 */
package net.torrizo.uselessclient.modules;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1802;

public class TimeChangerModule extends Module {

    public final ChoiceSetting preset = addModeSetting("preset", "Time", "Day",
            "Day", "Noon", "Sunset", "Night", "Midnight", "Sunrise", "Custom");
    public final SliderSetting customTime = (SliderSetting) addDoubleSetting("custom", "Custom Time", 6000, 0, 23999, 100)
            .visibleWhen((BooleanSupplier) () -> preset.isSelected("Custom"));

    public TimeChangerModule() {
        super("timechanger", "Time Changer", "Change the time locally",
                () -> class_1802.field_8557, Category.VISUAL, new Category[0]);
    }

    /** Local time of day for the selected preset. */
    public long getTime() {
        // Day and any unmatched name fall to the default 1000. Custom truncates the slider's
        // double, so 6000.0 becomes 6000.
        return switch (preset.getValue()) {
            case "Noon" -> 6000L;
            case "Sunset" -> 12500L;
            case "Night" -> 15000L;
            case "Midnight" -> 18000L;
            case "Sunrise" -> 23300L;
            case "Custom" -> (long) customTime.getValue().doubleValue();
            default -> 1000L;
        };
    }
}
