/*
 * Lists the player's active effects, each with an icon, an optional label and a duration, in rows
 * 26 px tall sized to the widest label. When there are no effects, the editor gets two samples.
 * shouldHideVanillaIcons lets other code ask whether the module is active with hideVanilla set.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1291;
import net.minecraft.class_1292;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_329;
import net.minecraft.class_332;

public class PotionEffectsModule extends HudModule {

    private final BooleanSetting showName = addBooleanSetting("name", "Show Name", true);
    private final BooleanSetting blink = addBooleanSetting("blink", "Blink when ending", true);
    private final BooleanSetting hideVanilla = addBooleanSetting("hide_vanilla", "Hide Vanilla Effect Icons", true);

    public PotionEffectsModule() {
        super("potion_effects", "Potion Effects", "Display potion effects", () -> class_1802.field_8574, 0.005, 0.45, Category.PVP);

    }

    public boolean shouldHideVanillaIcons() {
        return isActive() && hideVanilla.getValue2();
    }

    @Override
    public void render(class_332 context, boolean editor) {

        List<class_1293> effects = new ArrayList<>();

        if (client.field_1724 != null) {
            effects.addAll(client.field_1724.method_6026());
        }

        if (effects.isEmpty() && editor) {
            // Sample durations are 1200 and 600 ticks with amplifiers 1 and 0, so one label shows
            // a level suffix.
            effects.add(new class_1293(class_1294.field_5904, 1200, 1));
            effects.add(new class_1293(class_1294.field_5910, 600, 0));
        }

        int w = 60;
        // Width is the widest label plus 26, at least 60, with 6 more added after. Example: a
        // label 50 wide gives 76, then 82.
        for (class_1293 effect : effects) w = Math.max(w, 26 + client.field_1772.method_1727(effectLabel(effect)));
        width = w + 6;
        // One effect or none gives the 26 px minimum, and three effects give 78.
        height = Math.max(26, effects.size() * 26);

        if (backgroundSetting.getValue2() && !effects.isEmpty()) {
            DrawUtil.fillRect(context, 0, 0, width, height, backgroundColorSetting.getColor());
        }

        int y = 0;
        // Uses the world's tick rate when a world exists and 20 otherwise. method_5577 formats the
        // duration with it.
        float tickRate = client.field_1687 != null ? client.field_1687.method_54719().method_54748() : 20.0f;

        for (class_1293 effect : effects) {
            // An effect counts as ending when method_48559 is false and fewer than 200 ticks
            // remain.
            boolean ending = !effect.method_48559() && effect.method_5584() < 200;
            // Dividing the time by 250 flips the parity every 250 ms, so ending rows vanish for
            // half of each 500 ms cycle. y still advances, so the rows below keep their place.
            if (blink.getValue2() && ending && (System.currentTimeMillis() / 250) % 2 == 0) {
                y += 26;
                continue;
            }
            context.method_52706(class_10799.field_56883, class_329.method_71644(effect.method_5579()), 3, y + 4, 18, 18);

            int textX = 25;
            if (showName.getValue2()) {
                context.method_51433(client.field_1772, effectLabel(effect), textX, y + 4, textColorSetting.getColor(), textShadowSetting.getValue2());
            }
            class_2561 duration = class_1292.method_5577(effect, 1.0f, tickRate);
            // The duration sits 14 px down under a name, or 9 px down when names are hidden.
            int durationY = y + (showName.getValue2() ? 14 : 9);
            context.method_51439(client.field_1772, duration, textX, durationY, ending ? 0xFFFF5555 : 0xFFAAAAAA, textShadowSetting.getValue2());
            y += 26;
        }
    }

    private String effectLabel(class_1293 effect) {
        class_1291 type = effect.method_5579().comp_349();
        String t = type.method_5560().getString();
        int amp = effect.method_5578();
        // Amplifier 0 gets no suffix. Amplifier 1 looks up the key enchantment.level.2.
        if (amp > 0) {
            t += " " + class_2561.method_43471("enchantment.level." + (amp + 1)).getString(); // localize amplifier 2→II etc.
        }
        return t;
    }
}
