/*
 * Draws two crosshair extras on the HUD: a half-size elytra icon below the center when the checked
 * slot holds an elytra, and a fading hitmarker. A combat listener registered in the constructor
 * records the time of a qualifying hit and whether it was a crit or kill. renderOverlay reads that
 * state and fades the marker out over 300 ms while spreading it outward.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class CrosshairAddons extends Module {

    private final BooleanSetting elytraIndicator = addBooleanSetting("elytra", "Elytra Indicator", true);
    private final BooleanSetting arrowHitmarker = addBooleanSetting("arrow", "Projectile Hitmarker", true);
    private final BooleanSetting meleeHitmarker = addBooleanSetting("hit", "Melee Hitmarker", false);
    private final ColorSetting hitmarkerColor = addColorSetting("color", "Hitmarker Color", 0xFFFFFFFF);
    private final ColorSetting critColor = addColorSetting("crit_color", "Crit / Kill Color", 0xFFFF4545);

    /**
     * -1 means no hit has been recorded yet; renderOverlay only draws the marker when this is
     * positive.
     */
    private long lastHitTime = -1;
    private boolean critical;

    /**
     * A single shared stack used only as the icon to draw.
     */
    private static final class_1799 elytraStack = new class_1799(class_1802.field_8833);

    public CrosshairAddons() {
        super("crosshairaddons", "Crosshair Addons", "Elytra indicator and hitmarkers around your crosshair", () -> class_1802.field_8236,
            Category.PVP, Category.VISUAL);
        hidden = true;

        CombatTracker.addListener((event, entity) -> {
            // Events are dropped while the module is inactive, so hits made then never show a
            // marker.
            if (!isActive()) return;
            // && binds tighter than ||, so an arrow hit needs the projectile option, while hit,
            // crit or kill need the melee option.
            if (event == CombatTracker.CombatEvent.ARROW_HIT && arrowHitmarker.getValue()
                    || (meleeHitmarker.getValue() && (event == CombatTracker.CombatEvent.HIT
                    || event == CombatTracker.CombatEvent.CRIT || event == CombatTracker.CombatEvent.KILL))) {
                lastHitTime = System.currentTimeMillis();
                critical = event == CombatTracker.CombatEvent.CRIT || event == CombatTracker.CombatEvent.KILL;
            }
        });
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    public void renderOverlay(class_332 context) {
        if (client.field_1724 == null) return;
        int cx = context.method_51421() / 2;
        int cy = context.method_51443() / 2;

        if (elytraIndicator.getValue() && client.field_1724.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) {
            context.method_51448().pushMatrix();
            // Moves the drawing origin 4 left of and 9 below center, then halves the scale so the
            // item draws at half size. popMatrix restores the matrix for later drawing.
            context.method_51448().translate(cx - 4, cy + 9);
            context.method_51448().scale(0.5f, 0.5f);
            context.method_51427(elytraStack, 0, 0);
            context.method_51448().popMatrix();
        }

        long age = System.currentTimeMillis() - lastHitTime;
        if (lastHitTime > 0 && age < 300) {
            int base = critical ? critColor.getColor() : hitmarkerColor.getColor();
            // Alpha falls linearly from 255 to 0 across 300 ms, so at age 150 it is 127.
            int alpha = (int) (255 * (1.0f - age / 300.0f));
            // Keeps the base color's RGB and replaces only its alpha byte.
            int color = (base & 0x00FFFFFF) | (alpha << 24);
            // Gap grows by 1 every 60 ms, from 3 up to 7 at age 299, so the marker spreads as it
            // fades.
            int gap = 3 + (int) (age / 60);
            int length = 3;
            // Each pass fills one 1x1 pixel per corner, one step further out diagonally, giving
            // four 3-pixel diagonal strokes.
            for (int i = 0; i < length; i++) {
                context.method_25294(cx - gap - i - 1, cy - gap - i - 1, cx - gap - i, cy - gap - i, color);
                context.method_25294(cx + gap + i, cy - gap - i - 1, cx + gap + i + 1, cy - gap - i, color);
                context.method_25294(cx - gap - i - 1, cy + gap + i, cx - gap - i, cy + gap + i + 1, color);
                context.method_25294(cx + gap + i, cy + gap + i, cx + gap + i + 1, cy + gap + i + 1, color);
            }
        }
    }
}
