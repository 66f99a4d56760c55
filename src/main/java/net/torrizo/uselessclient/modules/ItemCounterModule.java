/*
 * HUD column that counts how many of each item listed in a comma-separated setting the player
 * carries across every inventory slot. The ids are parsed afresh on each render. Each resolved
 * item gets an 18-pixel row with its icon and count. Width and height are set afterwards from what
 * was drawn.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;

public class ItemCounterModule extends HudModule {
    private final TextSetting itemsSetting = addKeySetting("items", "Items (comma separated ids)", "golden_apple,ender_pearl,arrow,totem_of_undying", 200);
    private final BooleanSetting hideZero = addBooleanSetting("hide_zero", "Hide items you don't have", false);

    public ItemCounterModule() {
        super("item_counter", "Item Counter", "Count items in your inventory", () -> net.minecraft.class_1802.field_8463, 0.93, 0.45, Category.PVP, Category.UTILITY);
        this.backgroundSetting.setValue(false);
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        java.util.List<net.minecraft.class_1792> items = new ArrayList<>();
        for (String token : itemsSetting.getValue().split(",")) {
            // Tokens are trimmed, and the minecraft: namespace is added when they have no colon,
            // so "arrow" and "minecraft:arrow" resolve alike. Ids that fail to parse or are not in
            // the registry are skipped. A repeated id gets its own row.
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(token.trim().contains(":") ? token.trim() : "minecraft:" + token.trim());
            if (id != null) {
                net.minecraft.class_7923.field_41178.method_17966(id).ifPresent(items::add);
            }
        }
        int y = 0;
        int maxWidth = 16;
        for (net.minecraft.class_1792 item : items) {
            int count = 0;
            if (client.field_1724 != null) {
                net.minecraft.class_1661 inventory = client.field_1724.method_31548();
                for (int slot = 0; slot < inventory.method_5439(); slot++) {
                    net.minecraft.class_1799 stack = inventory.method_5438(slot);
                    if (stack.method_31574(item)) {
                        count += stack.method_7947();
                    }
                }
            } else {
                // With no player, each listed item shows a sample count of 16.
                count = 16;
            }
            // A zero-count row is skipped only outside preview and only when the option is on.
            // Skipped rows take no vertical space.
            if (count == 0 && hideZero.getValue() && !preview) continue;
            if (backgroundSetting.getValue()) {
                DrawUtil.fillRect(g, 0, y, 50, 18, backgroundColorSetting.getColor());
            }
            g.method_51427(new net.minecraft.class_1799(item), 1, y + 1);
            String text = String.valueOf(count);
            g.method_51433(client.field_1772, text, 20, y + 5, textColorSetting.getColor(), textShadowSetting.getValue());
            // The width covers the 20-pixel icon column plus the widest count text, with 2 pixels
            // to spare.
            maxWidth = Math.max(maxWidth, 22 + client.field_1772.method_1727(text));
            y += 18;
        }
        // Minimums of 30 by 18 keep a box when the list resolves to nothing or every row is
        // hidden.
        width = Math.max(30, maxWidth);
        height = Math.max(18, y);
    }
}
