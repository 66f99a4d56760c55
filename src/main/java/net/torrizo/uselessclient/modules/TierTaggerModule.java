/*
 * Declares a module holding only a gamemode choice (default "Best") and a tab-list toggle, with no
 * behaviour of its own in this class.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;

public class TierTaggerModule extends Module {
	public final ChoiceSetting gamemodeSetting =
		addModeSetting("mode", "Gamemode", "Best", "Best", "vanilla", "sword", "uhc", "pot", "nethop", "smp", "axe", "mace");
	public final BooleanSetting showInTabSetting = addBooleanSetting("tab", "Show in Tab List", true);

	public TierTaggerModule() {
		super("tiertagger", "Tier Tagger", "Displays tier from Vanilla PvP Tierlist", () -> class_1802.field_22022,
			Category.PVP, new Category[]{Category.SERVER});
		hidden = true;
	}
}
