/*
 * Shows the mining progress of the current block as a percentage, an estimated time left and a
 * thin bar. onTick samples the destroy progress each tick through an accessor and keeps a smoothed
 * per-tick speed. isVisible and render then read lastProgress and smoothedSpeed, and both reset to
 * zero whenever method_2923 reports false.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_636;
import net.torrizo.uselessclient.mixin.MultiPlayerGameModeAccessor;

public class BreakProgress extends HudModule {

    private final BooleanSetting showTime = addBooleanSetting("time", "Show Time Left", true);
    private final BooleanSetting showBar = addBooleanSetting("bar", "Show Bar", true);

    private float lastProgress;
    private float smoothedSpeed;

    public BreakProgress() {
        super("break_progress", "Break Progress", "Shows how far the block you are mining is broken and the time left",
                () -> class_1802.field_8377, 0.47, 0.56, Category.UTILITY);
        this.hidden = true;
    }

    @Override
    public void onTick() {
        class_636 im = client.field_1761;
        if (im != null && im.method_2923()) {
            float cur = ((MultiPlayerGameModeAccessor) im).useless$destroyProgress();
            float delta = cur - lastProgress;
            // Only growth updates the speed: the first positive step seeds it, and later ones
            // blend in at 40%. For example, a speed of 0.05 and a step of 0.1 give 0.07.
            if (delta > 0) smoothedSpeed = smoothedSpeed == 0 ? delta : smoothedSpeed * 0.6f + delta * 0.4f;
            lastProgress = cur;
        } else {
            lastProgress = 0;
            smoothedSpeed = 0;
        }
    }

    @Override
    public boolean isVisible() {
        return client.field_1761 != null && client.field_1761.method_2923() && lastProgress > 0;
    }

    @Override
    public void render(class_332 guiGraphics, boolean preview) {
        float progress = preview ? 0.42f : Math.min(1.0f, lastProgress);
        String text = Math.round(progress * 100) + "%";
        if (showTime.getValue2()) {
            float seconds;
            if (preview) seconds = 0.6f;
            else {
                float remaining = 1.0f - progress;
                // The speed is progress per tick, so the ticks left are divided by 20 to get
                // seconds: 0.5 left at 0.07 per tick is about 0.36 s.
                seconds = smoothedSpeed > 0 ? remaining / smoothedSpeed / 20.0f : 0;
            }
            text += String.format(Locale.ROOT, "  %.1fs", seconds);
        }
        drawBoxedText(guiGraphics, text);

        if (showBar.getValue2()) {
            // The bar is drawn after drawBoxedText and sized from width and height, so this
            // 2-pixel strip sits just below the box; it turns green past 80%.
            int barWidth = this.width;
            guiGraphics.method_25294(0, this.height, barWidth, this.height + 2, 0x80000000);
            guiGraphics.method_25294(0, this.height, Math.round(barWidth * progress),
                    this.height + 2, progress > 0.8f ? 0xFF55FF55 : 0xFFFFFFFF);
        }
    }
}
