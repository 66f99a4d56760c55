/*
 * Declares a utility module whose only setting, the public linesSetting slider, is exposed for
 * other code to read; it has no behaviour of its own.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class CustomAdvancementsModule extends Module {
	public final SliderSetting linesSetting = addDoubleSetting("lines", "Max Requirements Shown", 12, 3, 40, 1);

	public CustomAdvancementsModule() {
		super("customadvancementsscreen", "Custom Advancements Screen", "Show more information about advancement requirements", () -> class_1802.field_8361, Category.UTILITY);
	}
}
