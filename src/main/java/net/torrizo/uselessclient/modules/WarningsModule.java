/*
 * Raises short on-screen warnings, with an optional sound, from onTick, and draws a low-health
 * edge tint through renderVignette. onTick checks five equipment slots for low remaining
 * durability and compares the inventory's totem count with the previous tick. Each trigger calls
 * warn, which stores the text and start time. render then shows that text for 2.5 seconds,
 * blinking and fading during the last half second. The module is enabled by default and hidden.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_3417;

/**
 * Player warnings: nearly broken equipment, low health (via a red vignette),
 * and the last-totem warning. Only your own stats are measured.
 */
public class WarningsModule extends HudModule {
    private final BooleanSetting durabilityWarning = addBooleanSetting("durability", "Low Durability Warning", true);
    private final SliderSetting warnBelow = (SliderSetting) addDoubleSettingWithSuffix("durability_pct", "Warn Below", 10.0, 2.0, 40.0, 1.0, "%")
            .visibleWhen(durabilityWarning::getValue);
    private final BooleanSetting lowHealthVignette = addBooleanSetting("low_health", "Low Health Vignette", true);
    private final SliderSetting lowHealthAt = (SliderSetting) addDoubleSettingWithSuffix("health_hearts", "Low Health At", 4.0, 1.0, 10.0, 0.5, " hearts")
            .visibleWhen(lowHealthVignette::getValue);
    private final BooleanSetting lastTotemWarning = addBooleanSetting("totem", "Last Totem Warning", true);
    private final BooleanSetting warningSounds = addBooleanSetting("sound", "Warning Sounds", true);

    /**
     * Holds the slot name joined with the item, so each item in each slot warns once until the
     * slot's check fails to hit the low range.
     */
    private final Set<String> warned = new HashSet<>();
    /**
     * -1 means nothing has been counted yet, so the first counted tick cannot trigger either totem
     * warning.
     */
    private int previousTotems = -1;
    /**
     * Empty text with a start time of 0 makes render draw nothing until the first warn.
     */
    private String overlayText = "";
    private long overlayStartMillis;

    public WarningsModule() {
        super("warnings", "Warnings", "Low durability, low health vignette and last-totem warnings (only your own stats)",
                () -> class_1802.field_16315, 0.50, 0.62, Category.PVP, Category.HUD);
        hidden = true;
        backgroundSetting.setValue(false);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    /**
     * A new warning replaces the one shown and restarts its 2.5-second window.
     */
    private void warn(String text, float pitch) {
        overlayText = text;
        overlayStartMillis = System.currentTimeMillis();
        if (warningSounds.getValue() && client.field_1724 != null) {
            client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.8f, pitch);
        }
    }

    @Override
    public void onTick() {
        // Nothing is checked or updated without a player, so previousTotems keeps its last value.
        if (client.field_1724 == null) return;

        // Durability: warn once per item when it is nearly broken.
        if (durabilityWarning.getValue()) {
            for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166, class_1304.field_6173}) {
                class_1799 stack = client.field_1724.method_6118(slot);
                String key = slot.name();
                // Items that method_7963 rejects, or with a zero maximum, skip the check and fall
                // through to the cleanup.
                if (stack.method_7963() && stack.method_7936() > 0) {
                    // For example, a maximum of 250 with 230 damage gives 100*20/250 = 8%, below
                    // the default 10%.
                    double percentLeft = 100.0 * (stack.method_7936() - stack.method_7919()) / stack.method_7936();
                    if (percentLeft <= warnBelow.get().doubleValue()) {
                        // add returns false for a key already present, so only the first low tick
                        // warns. The continue skips the cleanup that would clear the key.
                        if (warned.add(key + stack.method_7909())) {
                            warn(stack.method_7964().getString() + " is almost broken! (" + Math.round(percentLeft) + "%)", 0.6f);
                        }
                        continue;
                    }
                }
                // Reached when the slot is not low. It clears entries starting with this slot's
                // name, so a later drop warns again.
                warned.removeIf(entry -> entry.startsWith(key));
            }
        }

        // Last totem: warn when the 2nd-to-last totem is used or you have none left.
        if (lastTotemWarning.getValue()) {
            int totems = 0;
            for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
                if (client.field_1724.method_31548().method_5438(i).method_31574(class_1802.field_8288)) totems += client.field_1724.method_31548().method_5438(i).method_7947();
            }
            // For example, 3 to 1 warns "LAST TOTEM!", 1 or 2 to 0 warns "NO TOTEMS LEFT!", and 0
            // to 0 stays silent.
            if (previousTotems > 1 && totems == 1) warn("LAST TOTEM!", 1.4f);
            else if (previousTotems > 0 && totems == 0) warn("NO TOTEMS LEFT!", 0.5f);
            previousTotems = totems;
        }
    }

    @Override
    public void render(class_332 c, boolean preview) {
        // Default size, set even on frames that draw nothing.
        width = 160;
        height = 16;
        long age = System.currentTimeMillis() - overlayStartMillis;
        // Preview always shows the sample; otherwise the text shows while the age is under 2500
        // ms.
        String text = preview ? "LAST TOTEM!" : age < 2500 ? overlayText : "";
        if (text.isEmpty()) return;
        // Fade stays 1 until the last 500 ms; an age of 2250 gives 0.5, and alpha becomes 128.
        float fade = preview ? 1f : Math.min(1f, (2500 - age) / 500f);
        // The alpha never goes below 8.
        int alpha = Math.max(8, Math.round(fade * 255));
        width = client.field_1772.method_1727(text) + 16;
        // The colour alternates every 250 ms: ages 0–249 are red, 250–499 pale, and so on.
        boolean red = (age / 250) % 2 == 0 || preview;
        // Drawn centred at half the text-based width.
        c.method_25300(client.field_1772, text, width / 2, 4, (alpha << 24) | (red ? 0xFF5555 : 0xFFD0D0));
    }

    /** Red screen-edge vignette when health is low. */
    public void renderVignette(class_332 c) {
        // Skips when the module or toggle is off, there is no player, or method_68878 or
        // method_7325 is true.
        if (!isActive() || !lowHealthVignette.getValue() || client.field_1724 == null || client.field_1724.method_68878() || client.field_1724.method_7325()) return;
        // Adds the second value method_6067 to health, so it counts toward staying above the
        // threshold.
        float health = client.field_1724.method_6032() + client.field_1724.method_6067();
        // The slider is in hearts and is doubled to health points; the default of 4 hearts gives
        // 8.
        float threshold = (float) (lowHealthAt.getFloatValue() * 2f);
        if (health > threshold || client.field_1724.method_29504()) return;
        // For example, health 4 against a threshold of 8 gives severity 0.5; exactly at the
        // threshold, severity is 0.
        float severity = 1f - (health / threshold);
        // The sine has a period of about 1005 ms (2π·160), so pulse swings between 0.3 and 1.0.
        float pulse = 0.65f + 0.35f * (float) Math.sin(System.currentTimeMillis() / 160.0);
        // Severity 0.5 gives min(1, 0.55) = 0.55, so at full pulse the alpha is 110 and at the
        // trough 33.
        int alpha = Math.round(Math.min(1f, 0.25f + severity * 0.6f) * pulse * 200);
        int width = c.method_51421();
        int height = c.method_51443();
        // The band is a seventh of the height but at least 18 pixels; a height of 540 gives 77.
        int band = Math.max(18, height / 7);
        // The same colour with zero alpha serves as the transparent end of both gradients.
        int clear = 0xC00000;
        int red = alpha << 24 | 0xC00000;
        // The top band goes from the tinted colour to clear and the bottom band the reverse, so
        // both are strongest at the screen edge.
        c.method_25296(0, 0, width, band, red, clear);
        c.method_25296(0, height - band, width, height, clear, red);
        // Side bands fade out column by column towards the centre.
        for (int i = 0; i < band; i++) {
            // Column i gets alpha*(1-i/band); with alpha 110 and band 77, column 0 is 110 and
            // column 38 rounds to 56.
            int a = Math.round(alpha * (1f - (float) i / band));
            c.method_25294(i, 0, i + 1, height, a << 24 | 0xC00000);
            c.method_25294(width - i - 1, 0, width - i, height, a << 24 | 0xC00000);
        }
    }
}
