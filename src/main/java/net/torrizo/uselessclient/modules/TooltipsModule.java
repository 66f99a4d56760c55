/*
 * Registers the "tooltips" module with four boolean settings for extra tooltip lines and
 * scrolling. Durability and scrolling default to on, item id and repair cost to off. Its icon
 * supplier returns the same class_1802.field_8448 as NametagsModule.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class TooltipsModule extends Module {
    public final BooleanSetting showDurability =
            addBooleanSetting("durability", "Show Durability", true);
    public final BooleanSetting showItemId =
            addBooleanSetting("id", "Show Item ID", false);
    public final BooleanSetting showRepairCost =
            addBooleanSetting("repair", "Show Repair Cost", false);
    public final BooleanSetting scrollableTooltips =
            addBooleanSetting("scroll", "Scrollable Tooltips", true);

    public TooltipsModule() {
        super("tooltips", "Tooltips", "Tooltip Enhancements", () -> class_1802.field_8448, Category.UTILITY);
    }
}
