/*
 * Draws the remaining time of each status effect as small text over the effect icons in the
 * screen's top-right corner. renderEffects is called from outside with a draw context and lays the
 * icons out in two rows, one for effects whose method_573 check is true and one for the rest.
 * formatDuration turns a tick count into short text. The module is hidden and enabled by default,
 * and only its level flag and two colours are settings.
 */
package net.torrizo.uselessclient.modules;

import com.google.common.collect.Ordering;

import net.minecraft.class_1293;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class EffectTimerHud extends Module {
    private final BooleanSetting showLevel = addBooleanSetting("level", "Show Level", true);
    private final ColorSetting textColor = addColorSetting("color", "Text Color", 0xFFFFFFFF);
    private final ColorSetting warnColor = addColorSetting("warn_color", "Ending Soon Color", 0xFFFF5555);

    public EffectTimerHud() {
        super("effecttimer", "Status Effect Timer", "Shows the remaining time on the vanilla effect icons", () -> class_1802.field_8557, Category.HUD, Category.PVP);
        hidden = true;
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    /** Draws the remaining duration over each vanilla effect icon. */
    public void renderEffects(class_332 context) {
        // Draws nothing without field_1724, or while field_1755 is set and its method_64507
        // returns true.
        if (client.field_1724 == null || (client.field_1755 != null && client.field_1755.method_64507())) {
            return;
        }
        // Separate counters give each row its own slot index, so the two rows fill independently.
        int beneficial = 0;
        int harmful = 0;
        // Iterates a reverse-ordered sorted copy, so the source collection is never changed and
        // the slot order is fixed each frame.
        for (class_1293 effect : Ordering.natural().reverse().sortedCopy(client.field_1724.method_6026())) {
            if (!effect.method_5592()) {
                continue;
            }
            int screenWidth = context.method_51421();
            // Rows start one pixel down, or 16 when method_1530 is true.
            int y = 1 + (client.method_1530() ? 15 : 0);
            int x;
            // Each row fills right to left in 25 px steps. The third beneficial effect sits at
            // screenWidth - 75, and the harmful row is also 26 px lower.
            if (effect.method_5579().comp_349().method_5573()) {
                beneficial++;
                x = screenWidth - 25 * beneficial;
            } else {
                harmful++;
                x = screenWidth - 25 * harmful;
                y += 26;
            }
            // When method_48559 is true the text is the infinity sign, and the warn colour below
            // never applies.
            String text = effect.method_48559() ? "\u221E" : formatDuration(effect.method_5584());
            // Under 200 ticks (10 s at 20 ticks per second) the warn colour is used. For example,
            // 199 ticks shows "9s" in warn colour.
            int color = !effect.method_48559() && effect.method_5584() < 200 ? warnColor.getColor() : textColor.getColor();
            // Moves the origin to the icon's lower middle and draws at 0.6 scale. popMatrix
            // restores the transform so the next icon starts clean.
            context.method_51448().pushMatrix();
            context.method_51448().translate(x + 12, y + 16);
            context.method_51448().scale(0.6f, 0.6f);
            context.method_25300(client.field_1772, text, 0, 0, color);
            if (showLevel.getValue() && effect.method_5578() > 0) {
                // The level is drawn as method_5578 + 1, and only when method_5578 is above 0, so
                // 1 shows "2".
                context.method_25303(client.field_1772, String.valueOf(effect.method_5578() + 1), 9, -24, 0xFFFFFFFF);
            }
            context.method_51448().popMatrix();
        }
    }

    /**
     * Truncates ticks to whole seconds. 4500 ticks is 225 s and gives "3:45". 72000 ticks is 3600
     * s and gives "1h". 1199 ticks gives "59s".
     */
    private static String formatDuration(int ticks) {
        int seconds = ticks / 20;
        if (seconds >= 3600) {
            return seconds / 3600 + "h";
        }
        if (seconds >= 60) {
            return seconds / 60 + ":" + String.format("%02d", seconds % 60);
        }
        return seconds + "s";
    }
}
