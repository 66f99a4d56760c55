/*
 * Applies a fixed preset: it makes sure a profile named PRESET_NAME exists and is current, writes
 * module states and setting values, then writes game options and key bindings and saves both.
 * apply does this at once, while requestApply only sets pendingApply. onClientTick runs apply on
 * the first tick where the client's options object is non-null, clearing the flag first so each
 * request runs once. Module writes go through setPresetValue and setPresetEnabled, which skip
 * unknown module ids.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.torrizo.uselessclient.UselessClient;

public final class FlamePreset {
	public static final String PRESET_NAME = "FlameFrags";
	/**
	 * Several requests before the next qualifying tick still produce a single apply.
	 */
	private static boolean pendingApply;

	private FlamePreset() {}

	/** Creates (or reuses), activates and fills the "FlameFrags" preset profile. */
	public static void apply() {
		// An existing profile is reused, so reapplying overwrites its values instead of creating
		// another profile; otherwise the name createProfile returns is used.
		String profileName = ProfileManager.profileExists(PRESET_NAME) ? PRESET_NAME : ProfileManager.createProfile(PRESET_NAME, false);

		// The switch comes before the writes, so the values below are set while the preset profile
		// is current.
		if (!ProfileManager.getCurrentProfile().equals(profileName)) {
			ProfileManager.loadProfile(profileName);
		}

		applyPresetModules();
		applyGameOptions(class_310.method_1551().field_1690);
		// Module settings are saved here, while game options are saved separately at the end of
		// applyGameOptions.
		Settings.save();
		UselessClient.LOGGER.info("FlameFrags preset applied");
	}

	/** Sets a module setting by Useless setting key; skips unknown modules or keys. */
	private static void setPresetValue(String moduleId, String key, Object value) {
		Module module = ModuleManager.getModuleById(moduleId);
		if (module == null) {
			return;
		}

		// The raw Setting type lets any Object reach setValue; a setter that rejects it throws,
		// which is logged and skipped. Every setting with a matching key is set, not just the
		// first.
		for (Setting setting : module.getSettings()) {
			if (setting.key.equals(key)) {
				try {
					setting.setValue(value);
				} catch (RuntimeException e) {
					UselessClient.LOGGER.warn("Preset: {}.{} not set", moduleId, key);
				}
			}
		}
	}

	private static void setPresetEnabled(String moduleId, boolean enabled) {
		Module module = ModuleManager.getModuleById(moduleId);
		if (module != null) {
			module.setEnabled(enabled);
		}
	}

	/**
	 * Values are written even to modules that stay disabled, so they are in place if those modules
	 * are enabled later.
	 */
	private static void applyPresetModules() {
		// Zoom: hold mode, 4x zoom, smooth on, scroll adjustment on
		setPresetEnabled("zoom", true);
		setPresetValue("zoom", "key", 53);
		setPresetValue("zoom", "mode", "Hold");
		setPresetValue("zoom", "factor", 4.0D);
		setPresetValue("zoom", "smooth", true);
		setPresetValue("zoom", "scroll", true);

		setPresetEnabled("saturation", true);
		setPresetEnabled("armor_status", true);
		setPresetEnabled("potion_effects", true);
		setPresetEnabled("attack_indicator", true);
		setPresetValue("attack_indicator", "weapon_priority", true);
		setPresetEnabled("shulkertooltips", true);
		setPresetEnabled("tablist", true);
		setPresetValue("tablist", "ping_numbers", true);
		// Fire overlay at half size
		setPresetEnabled("no_fire", true);
		setPresetValue("no_fire", "flame_size", 0.5D);
		setPresetEnabled("viewmodel", true);
		setPresetValue("viewmodel", "shield_height", 0.25D);
		setPresetEnabled("toggle_sprint", true);
		setPresetValue("toggle_sprint", "sprint", true);
		setPresetValue("toggle_sprint", "hide_text", true);

		// Keystrokes, CPS and FPS HUDs stay off
		setPresetEnabled("keystrokes", false);
		setPresetEnabled("cps", false);
		setPresetEnabled("fps", false);

		setPresetValue("emotes", "wheel", 72);
		// Unbind elytra swap and snaplook
		setPresetValue("elytras", "swap", -1);
		setPresetValue("snaplook", "key", -1);
	}

	private static void bindKey(class_315 options, class_304 binding, String keyName) {
		binding.method_1422(class_3675.method_15981(keyName));
	}

	/** Applies the preset's game options and key bindings, then saves the options. */
	static void applyGameOptions(class_315 options) {
		options.method_41808().method_41748(95);
		options.method_42454().method_41748(0.0D);
		options.method_42453().method_41748(0.0D);
		options.method_48974().method_41748(0.0D);
		options.method_42472().method_41748(0.35D);
		options.method_42448().method_41748(false);
		options.method_42503().method_41748(12);
		options.method_42510().method_41748(8);
		options.method_42524().method_41748(260);
		options.method_42433().method_41748(false);
		options.method_42528().method_41748(class_4063.field_18162);
		options.method_42475().method_41748(class_4066.field_18198);
		options.method_42563().method_41748(4);
		options.method_42435().method_41748(true);
		options.method_42474().method_41748(3);
		options.method_42495().method_41748(0.2042D);
		options.method_41807().method_41748(true);
		options.method_42450().method_41748(true);
		options.method_42423().method_41748(false);
		options.method_42443().method_41748(false);
		options.method_42556().method_41748(0.629D);
		options.method_41801().method_41748(0.4375D);
		options.method_48191().method_41748(0.5D);
		options.method_48580().method_41748(0.5D);
		options.method_48581().method_41748(0.75D);
		options.method_57702().method_41748(5);
		// Indices 4 to 8 require field_1852 to hold at least nine entries; otherwise
		// ArrayIndexOutOfBoundsException stops the method before the options are saved.
		bindKey(options, options.field_1852[4], "key.keyboard.r");
		bindKey(options, options.field_1852[5], "key.keyboard.f");
		bindKey(options, options.field_1852[6], "key.keyboard.q");
		bindKey(options, options.field_1852[7], "key.keyboard.c");
		bindKey(options, options.field_1852[8], "key.keyboard.x");
		bindKey(options, options.field_1869, "key.keyboard.g");
		bindKey(options, options.field_1831, "key.keyboard.z");
		bindKey(options, options.field_1824, "key.keyboard.v");
		bindKey(options, options.field_1816, "key.keyboard.home");
		// Runs once, after every binding is assigned and before method_1640, the same order
		// resetAllKeybinds uses.
		class_304.method_1426();
		options.method_1640();
	}

	/** Defers applying the preset to the next client tick with loaded game options. */
	public static void requestApply() {
		pendingApply = true;
	}

	public static void onClientTick(class_310 client) {
		// While field_1690 is null the flag stays set and the check repeats on every tick.
		if (pendingApply && client.field_1690 != null) {
			// Cleared before apply, so an exception inside apply does not trigger a retry on each
			// later tick.
			pendingApply = false;
			apply();
		}
	}
}
