/*
 * Holds an item scale and a comma-separated list of item ids for UHC items. isUhcItem tests an id
 * against that list.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class UhcOverlayModule extends Module {

    public final SliderSetting scale =
            addDoubleSetting("scale", "Item Scale", 2.0, 1.0, 4.0, 0.1, "x");
    public final TextSetting items = addKeySetting("items", "Items",
            "golden_apple,enchanted_golden_apple,gold_ingot,gold_nugget,player_head,diamond,arrow", 300);

    public UhcOverlayModule() {
        super("uhcoverlay", "UHC Overlay", "Resize popular UHC items to make them easier to find",
                () -> class_1802.field_8463, Category.PVP, new Category[]{Category.VISUAL});
    }

    /** True when this item id is one of the configured UHC items. */
    public boolean isUhcItem(String itemId) {
        // Each entry is trimmed and matches either the whole id or the part after a colon. For
        // example, "diamond" matches both "diamond" and "minecraft:diamond".
        for (String name : items.getValue().split(",")) {
            if (itemId.endsWith(":" + name.trim()) || itemId.equals(name.trim())) return true;
        }
        return false;
    }
}
