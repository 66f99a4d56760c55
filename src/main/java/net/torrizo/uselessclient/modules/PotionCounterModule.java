/*
 * Counts potion-type items in the player's inventory by group and draws one row per group, showing
 * an icon and the total. A LinkedHashMap keeps the rows in the order of the first slot seen. Each
 * group stores a one-item copy of its first stack as the icon. Without a player, the editor shows
 * a sample of 12. An empty result shows a zero row unless hideZero is on.
 */
package net.torrizo.uselessclient.modules;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_332;
import net.minecraft.class_9334;

public class PotionCounterModule extends HudModule {
    private final BooleanSetting groupByType = addBooleanSetting("grouped", "Count Each Potion Type", true);
    private final BooleanSetting splashOnly = addBooleanSetting("splash_only", "Only Splash Potions", false);
    private final BooleanSetting hideZero = addBooleanSetting("hide_zero", "Hide When You Have None", false);

    public PotionCounterModule() {
        super(
                "potion_counter",
                "Potion Counter",
                "Shows how many potions you have left",
                () -> class_1802.field_8436,
                0.93, 0.35,
                Category.PVP
        );

        hidden = true;
        backgroundSetting.setValue(false);
    }

    /**
     * counts is a one-element array so the total can be increased in place after computeIfAbsent,
     * since record fields cannot be reassigned.
     */
    record PotionGroup(class_1799 stack, int[] counts) {
    }

    @Override
    public void render(class_332 context, boolean editor) {
        Map<String, PotionGroup> groups = new LinkedHashMap<>();

        if (client.field_1724 != null) {
            class_1661 inv = client.field_1724.method_31548();

            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 stack = inv.method_5438(i);
                // potion is true for field_8436 or field_8150. field_8574 passes the next check,
                // but splashOnly then drops it, so only the first two item types are counted with
                // that option on.
                boolean potion = stack.method_31574(class_1802.field_8436) || stack.method_31574(class_1802.field_8150);
                if (!potion && !stack.method_31574(class_1802.field_8574)) continue;
                if (splashOnly.getValue2() && !potion) continue;
                // Falls back to class_1844.field_49274 when the stack has no such component.
                class_1844 contents = stack.method_58695(class_9334.field_49651, class_1844.field_49274);
                // The key joins the item with the method_55840 string of the optional value, or
                // "custom" when that value is empty, so the same contents on different items stay
                // apart. With grouping off, every stack goes into "all".
                String key = groupByType.getValue2()
                        ? stack.method_7909() + "|" + contents.comp_2378().map(effect -> effect.method_55840()).orElse("custom")
                        : "all";
                // Adds the full stack size, so a slot holding 3 adds 3 to its group.
                groups.computeIfAbsent(key, ignored -> new PotionGroup(stack.method_46651(1), new int[1])).counts()[0] += stack.method_7947();
            }
        } else if (editor) {
            groups.put("x", new PotionGroup(class_1844.method_57400(class_1802.field_8436, class_1847.field_8980), new int[]{12}));
        }

        // With hideZero on and nothing found, no rows are drawn, and the box stays at 30 by 18.
        if (groups.isEmpty() && !hideZero.getValue2()) {
            groups.put("none", new PotionGroup(new class_1799(class_1802.field_8436), new int[1]));
        }

        int y = 0;
        int measuredWidth = 30;

        for (PotionGroup group : groups.values()) {
            if (backgroundSetting.getValue2()) {
                DrawUtil.fillRect(context, 0, y, 50, 18, backgroundColorSetting.getColor());
            }
            context.method_51427(group.stack(), 1, y + 1);
            String text = String.valueOf(group.counts()[0]);
            if (textShadowSetting.getValue2()) {
                context.method_51433(client.field_1772, text, 20, y + 5, textColorSetting.getColor(), true);
            } else {
                context.method_51433(client.field_1772, text, 20, y + 5, textColorSetting.getColor(), false);
            }
            // Row width is 22 plus the text width, and never less than 30.
            measuredWidth = Math.max(measuredWidth, 22 + client.field_1772.method_1727(text));
            y += 18;
        }

        width = measuredWidth;
        height = Math.max(18, y);
    }
}
