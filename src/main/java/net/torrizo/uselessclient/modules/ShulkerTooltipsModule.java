/*
 * Registers the "shulkertooltips" module in UTILITY with a single boolean, on by default, for
 * tinting the container tooltip background.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ShulkerTooltipsModule extends Module {
    public final BooleanSetting tintBackground =
            addBooleanSetting("colored", "Tint Background with Box Color", true);

    public ShulkerTooltipsModule() {
        super("shulkertooltips", "Shulker Tooltips",
                "See the contents of shulker boxes and other containers",
                () -> class_1802.field_8545, Category.UTILITY);
    }
}
