/*
 * Shows whether a held shield is on cooldown: an item icon, a "Ready" or seconds label, and a
 * progress bar. findShield returns the first hand stack matching the shield item. Both isVisible
 * and render call it, and render reads the cooldown fraction to pick colour, text and bar length.
 * The background is off by default.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ShieldStatusHud extends HudModule {
    private final ColorSetting normalColor = addColorSetting("normal_color", "Normal Shield Color", -11148437);
    private final ColorSetting disabledColor = addColorSetting("disabled_color", "Disabled Shield Color", -47803);
    private final BooleanSetting animate = addBooleanSetting("animate", "Animate Coloration", true);
    private final BooleanSetting onlyWithShield = addBooleanSetting("only_with_shield", "Only When Holding a Shield", true);

    public ShieldStatusHud() {
        super("shieldstatus", "Shield Status", "Display shield status in combat", () -> class_1802.field_8255, 0.44, 0.7, Category.PVP);
        hidden = true;
        backgroundSetting.setValue(false);
    }

    /**
     * Checks every value of class_1268 in enum order and returns the first matching stack. With no
     * match, or no field_1724, it returns class_1799.field_8037, which callers test with
     * method_7960.
     */
    private class_1799 findShield() {
        if (client.field_1724 == null) {
            return class_1799.field_8037;
        }
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = client.field_1724.method_5998(hand);
            if (stack.method_31574(class_1802.field_8255)) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }

    @Override
    public boolean isVisible() {
        return !onlyWithShield.getValue() || !findShield().method_7960();
    }

    @Override
    public void render(class_332 context, boolean hovered) {
        class_1799 held = findShield();
        // When no shield is held, a new shield stack is drawn as the icon, so the box never has a
        // blank icon.
        class_1799 icon = held.method_7960() ? new class_1799(class_1802.field_8255) : held;
        // Cooldown is read only for a held stack and otherwise stays 0, so an unheld shield always
        // reads "Ready".
        float cooldown = client.field_1724 != null && !held.method_7960()
                ? client.field_1724.method_7357().method_7905(held, 0.0F)
                : 0.0f;

        boolean cooling = cooldown > 0.0f;
        int color = cooling ? disabledColor.getColor() : normalColor.getColor();
        if (animate.getValue() && cooling) {
            // Blends from disabled toward normal as the cooldown drops. At cooldown 0.25 the blend
            // weight is 0.75 toward the normal colour.
            color = DrawUtil.lerpColor(disabledColor.getColor(), normalColor.getColor(), 1.0f - cooldown);
        }

        width = 64;
        height = 20;
        if (backgroundSetting.getValue()) {
            DrawUtil.fillRect(context, 0, 0, width, height, backgroundColorSetting.getColor());
        }
        context.method_51427(icon, 2, 2);
        // Remaining cooldown fraction scaled to the 5 second shield disable
        String state = cooling ? String.format(Locale.ROOT, "%.1fs", cooldown * 5.0f) : "Ready";
        context.method_51433(client.field_1772, state, 22, 6, color, textShadowSetting.getValue());

        // A 38 px dark track sits under a fill of 38 * (1 - cooldown). At cooldown 0.5 the fill is
        // 19 px and the label reads "2.5s".
        DrawUtil.fillRect(context, 22, 16, 38, 2, 0x60000000);
        DrawUtil.fillRect(context, 22, 16, Math.round(38 * (1.0f - cooldown)), 2, color);
    }
}
