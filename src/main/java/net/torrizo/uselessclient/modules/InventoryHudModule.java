/*
 * HUD grid of 9 columns that mirrors the player's main inventory, with the hotbar as an optional
 * fourth row. Each render recomputes the size and checks whether slots 9 to 35 hold anything. It
 * then draws the background, the slot squares and the stacks. With no player, preview draws sample
 * stacks in some cells.
 */
package net.torrizo.uselessclient.modules;

public class InventoryHudModule extends HudModule {
    private final BooleanSetting includeHotbar = addBooleanSetting("hotbar", "Include Hotbar", false);
    private final BooleanSetting showSlotBackgrounds = addBooleanSetting("slots", "Show Slot Backgrounds", true);
    private final ColorSetting slotColor = (ColorSetting) addColorSetting("slot_color", "Slot Color", 0x40FFFFFF)
            .visibleWhen(showSlotBackgrounds::getValue);
    private final BooleanSetting hideWhenEmpty = addBooleanSetting("hide_empty", "Hide When Inventory Is Empty", false);

    public InventoryHudModule() {
        super("inventory_hud", "Inventory HUD", "Shows your inventory while you play", () -> net.minecraft.class_1802.field_8106, 0.50, 0.02, Category.PVP, Category.UTILITY);
        this.showInPreview = true;
    }

    @Override
    public void render(net.minecraft.class_332 g, boolean preview) {
        int rows = includeHotbar.getValue() ? 4 : 3;
        // Cells are 18 pixels with a 2-pixel margin on each side, so 9 columns give a width of
        // 166. Three rows give a height of 58, and four rows give 76.
        width = 9 * 18 + 4;
        height = rows * 18 + 4;

        boolean hasItems = false;
        if (client.field_1724 != null) {
            // Only slots 9 to 35 feed hasItems, so hotbar contents never count towards the
            // hide-when-empty check.
            for (int slot = 9; slot < 36; slot++) {
                hasItems |= !client.field_1724.method_31548().method_5438(slot).method_7960();
            }
        }

        // Preview ignores the hide option, and a missing player counts as empty.
        if (hideWhenEmpty.getValue() && !hasItems && !preview) {
            return;
        }

        if (backgroundSetting.getValue()) {
            DrawUtil.fillRoundedRect(g, 0, 0, width, height, 3, backgroundColorSetting.getColor());
        }

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                int x = 2 + column * 18;
                int y = 2 + row * 18;
                if (showSlotBackgrounds.getValue()) {
                    DrawUtil.fillRect(g, x + 1, y + 1, 16, 16, slotColor.getColor());
                }

                // Rows 0-2 are the main inventory (slots 9-35), row 3 is the hotbar (slots 0-8)
                int slot = row < 3 ? 9 + row * 9 + column : column;
                // With no player, preview puts a 16-stack in cells where row + column is a
                // multiple of 4, such as (0,0), (0,4) and (1,3). Outside preview those cells stay
                // empty.
                net.minecraft.class_1799 stack = client.field_1724 == null ? (preview && (row + column) % 4 == 0 ? new net.minecraft.class_1799(net.minecraft.class_1802.field_8634, 16) : net.minecraft.class_1799.field_8037) : client.field_1724.method_31548().method_5438(slot);
                if (!stack.method_7960()) {
                    // The icon and its count overlay sit 1 pixel inside the cell, lined up with
                    // the 16x16 slot square.
                    g.method_51427(stack, x + 1, y + 1);
                    g.method_51431(client.field_1772, stack, x + 1, y + 1);
                }
            }
        }
    }
}
