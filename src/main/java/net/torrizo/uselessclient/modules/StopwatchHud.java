/*
 * A stopwatch started and stopped by one key binding and cleared by another, shown as text in a
 * box. onTick handles the binds and keeps the total of finished runs. render adds the running part
 * using the wall clock, so the display updates every frame.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class StopwatchHud extends HudModule {
    private final MouseBindSetting toggleKey = addIntSetting("toggle", "Start / Stop", 320);
    private final MouseBindSetting resetKey = addIntSetting("reset", "Reset Key", 330);
    private final BooleanSetting showMillis = addBooleanSetting("millis", "Show Milliseconds", true);

    /**
     * Wall-clock start of the current run. It is only meaningful while running.
     */
    private long startTime;
    /**
     * Milliseconds from finished runs. Stopping adds the current run, so pausing keeps the total.
     */
    private long elapsed;
    private boolean running;

    public StopwatchHud() {
        super("stopwatch", "Stopwatch", "Start and stop a stopwatch with a keybind", () -> class_1802.field_8557, 0.9, 0.11, Category.UTILITY);
    }

    @Override
    public void onTick() {
        if (toggleKey.consumeClick()) {
            if (running) {
                elapsed += System.currentTimeMillis() - startTime;
            } else {
                startTime = System.currentTimeMillis();
            }
            running = !running;
        }
        // Handled after the toggle, so a reset in the same tick wins and leaves the watch stopped
        // at zero.
        if (resetKey.consumeClick()) {
            running = false;
            elapsed = 0;
        }
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        long total = elapsed + (running ? System.currentTimeMillis() - startTime : 0);
        // The last field is hundredths of a second. 83456 ms gives "01:23.45". Minutes are not
        // wrapped into hours, so past 99 minutes the field grows wider.
        String text = showMillis.getValue()
                ? String.format("%02d:%02d.%02d", total / 60000, (total / 1000) % 60, (total / 10) % 100)
                : String.format("%02d:%02d", total / 60000, (total / 1000) % 60);
        drawBoxedText(context, text);
    }
}
