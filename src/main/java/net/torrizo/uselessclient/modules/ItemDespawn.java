/*
 * Declares the item despawn flash settings as public fields and registers the module. The class
 * defines no behaviour of its own, so the effect depends on whatever code reads these fields.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class ItemDespawn extends Module {
    /**
     * Upper limit in seconds, from 5 to 120 in steps of 5, default 30.
     */
    public final SliderSetting flashLifetime = addDoubleSettingWithTooltip("warn", "Flash Lifetime Max Seconds", 30.0D, 5.0D, 120D, 5.0D, "s");
    public final BooleanSetting dynamicRate = addBooleanSetting("dynamic", "Dynamic Flash Rate", true);
    public final SliderSetting flashRate = addDoubleSetting("flash_rate", "Flash Rate (Ticks)", 10.0D, 2.0D, 40D, 1D);

    public ItemDespawn() {
        super("itemdespawn", "Item Despawn", "Make items flash when they're about to despawn", () -> {
            return class_1802.field_8511;
        }, Category.UTILITY, new Category[0]);
    }
}
