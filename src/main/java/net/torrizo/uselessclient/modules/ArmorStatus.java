/*
 * Draws a HUD list of the player's four armor slots and, if enabled, the held item, each icon
 * followed by a durability or count label. render gathers the stacks, swaps in five sample items
 * for an empty preview, then lays them out and stores the box size in width and height.
 * getDurabilityText and getBarColor turn the same stack into the label's text and color, and the
 * four settings steer all three.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ArmorStatus extends HudModule {

    private final ChoiceSetting durabilityMode = addModeSetting("display", "Durability",
            "Value", new String[]{"Value", "Percent", "Value/Max", "None"});
    private final BooleanSetting showHeldItem = addBooleanSetting("hand", "Show Held Item", true);
    private final BooleanSetting horizontalLayout = addBooleanSetting("horizontal", "Horizontal", false);
    private final BooleanSetting colorByDurability = addBooleanSetting("color", "Color by Durability", true);

    /** Display items slot-wise, always in the same order. */
    private static final class_1304[] armorSlots = {
            class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166
    };

    public ArmorStatus() {
        super("armor_status", "Armor Status", "Display your armor durability", () -> class_1802.field_8058,
                0.93, 0.7, Category.PVP);
        // The background starts off for this module; if switched on, render draws it at a fixed
        // low alpha.
        backgroundSetting.setValue(false);
    }

    @Override
    public void render(class_332 guiGraphics, boolean preview) {
        List<class_1799> stacks = new ArrayList<>();
        if (client.field_1724 != null) {
            for (class_1304 slot : armorSlots) {
                stacks.add(client.field_1724.method_6118(slot));
            }
            if (showHeldItem.getValue2()) {
                stacks.add(client.field_1724.method_6047());
            }
        }
        // allMatch is true on an empty list too, so a preview with no player also gets the sample
        // items.
        if (preview && stacks.stream().allMatch(class_1799::method_7960)) {
            stacks = List.of(
                    new class_1799(class_1802.field_8805),
                    new class_1799(class_1802.field_8058),
                    new class_1799(class_1802.field_8348),
                    new class_1799(class_1802.field_8285),
                    new class_1799(class_1802.field_8802));
        }

        int x = 0, y = 0;
        int maxWidth = 16;
        for (class_1799 stack : stacks) {
            if (stack.method_7960()) continue;

            guiGraphics.method_51427(stack, x, y);
            String text = getDurabilityText(stack);
            // The 4 extra pixels pad the label; empty text takes no room, so a bare icon advances
            // only 18 + 0 + 4 = 22 pixels in a row.
            int textWidth = text.isEmpty() ? 0 : client.field_1772.method_1727(text) + 4;
            if (!text.isEmpty()) {
                guiGraphics.method_51433(client.field_1772, text, x + 19, y + 4,
                        getBarColor(stack), textShadowSetting.getValue2());
            }
            if (horizontalLayout.getValue2()) {
                // Example: a label 15 pixels wide gives textWidth 19, so the next icon starts 18 +
                // 19 + 4 = 41 pixels further right; the final x keeps that trailing gap in the
                // width.
                x += 18 + textWidth + 4;
            } else {
                maxWidth = Math.max(maxWidth, 19 + textWidth);
                y += 18;
            }
        }
        // With nothing drawn, both layouts fall back to a 16 by 16 box.
        this.width = horizontalLayout.getValue2() ? Math.max(16, x) : maxWidth;
        this.height = horizontalLayout.getValue2() ? 16 : Math.max(16, y);

        if (backgroundSetting.getValue2()) {
            DrawUtil.fillRect(guiGraphics, -2, -2, this.width + 4, this.height + 4,
                    backgroundColorSetting.getColor() & 0x00FFFFFF | 0x20000000);
        }
    }

    private String getDurabilityText(class_1799 stack) {
        // Stacks without durability show their count only when it is above one, otherwise no
        // label.
        if (!stack.method_7963()) return stack.method_7947() > 1 ? String.valueOf(stack.method_7947()) : "";
        int left = stack.method_7936() - stack.method_7919();
        return switch (durabilityMode.getValue()) {
            // Example: method_7936 of 363 and method_7919 of 100 give left 263, and 26300 / 363 ≈
            // 72.45 rounds to 72%.
            case "Percent" -> Math.round(left * 100.0f / stack.method_7936()) + "%";
            case "Value/Max" -> left + "/" + stack.method_7936();
            case "None" -> "";
            // Covers "Value" and any unrecognised mode string.
            default -> String.valueOf(left);
        };
    }

    /** Text color by remaining durability: green → yellow → orange → red. */
    private int getBarColor(class_1799 stack) {
        if (!colorByDurability.getValue2() || !stack.method_7963()) return textColorSetting.getColor();
        // Example: 100 of 363 used gives remaining ≈ 0.72, above 0.6, so green; the thresholds are
        // strict, so exactly 0.6 falls to yellow.
        float remaining = 1.0f - (float) stack.method_7919() / stack.method_7936();
        if (remaining > 0.6f) return 0xFF55FF55;
        if (remaining > 0.3f) return 0xFFFFFF55;
        if (remaining > 0.15f) return 0xFFFFAA00;
        return 0xFFFF5555;
    }
}
