/*
 * Shows the time elapsed since the class loaded, or since entering a world, in a boxed label.
 * onTick sets inGameStart on the first tick where client.field_1687 becomes non-null after being
 * null, and render reads that value. In In-Game mode while outside a world, render falls back to
 * the launch time.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class PlaytimeModule extends HudModule {
    private final ChoiceSetting mode = addModeSetting(
            "mode",
            "Time Type",
            "Since Launch",
            "Since Launch",
            "In-Game"
    );

    private final BooleanSetting showHours =
            addBooleanSetting("hours", "Show Hours", true);

    private final BooleanSetting showSeconds =
            addBooleanSetting("seconds", "Show Seconds", true);

    private final BooleanSetting showSuffix =
            addBooleanSetting("suffix", "Show Time Suffix", false);

    /**
     * Static, so it is set once when the class initialises and shared by every instance.
     */
    private static final long launchTime = System.currentTimeMillis();

    private long inGameStart;
    private boolean wasInWorld;

    public PlaytimeModule() {
        super("playtime", "Playtime", "Show time game open or in-game", () -> class_1802.field_8566, 0.9, 0.06, Category.UTILITY);
    }

    @Override
    public void onTick() {
        boolean inWorld = client.field_1687 != null;

        if (inWorld && !wasInWorld) {
            inGameStart = System.currentTimeMillis();
        }

        wasInWorld = inWorld;
    }

    @Override
    public void render(class_332 context, boolean editor) {
        // wasInWorld is false outside a world, so In-Game mode then uses launchTime.
        long start = mode.isSelected("In-Game") && wasInWorld ? inGameStart : launchTime;
        long seconds = (System.currentTimeMillis() - start) / 1000;
        String text;

        // Example for 3725 seconds: "1h 2m 5s". With hours off, the minutes are not wrapped,
        // giving "62m 5s".
        if (showSuffix.getValue2()) {
            text = (showHours.getValue2() ? seconds / 3600 + "h " : "") +
                    (showHours.getValue2() ? seconds / 60 % 60 : seconds / 60) + "m" +
                    (showSeconds.getValue2() ? " " + seconds % 60 + "s" : "");
        } else {
            // Colon form for 3725 seconds: "1:02:05", or "62:05" with hours off.
            text = (showHours.getValue2()
                    ? String.format("%d:%02d", seconds / 3600, seconds / 60 % 60)
                    : String.valueOf(seconds / 60)) +
                    (showSeconds.getValue2() ? String.format(":%02d", seconds % 60) : "");
        }

        drawBoxedText(context, text);
    }
}
