package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.torrizo.uselessclient.UselessClient;

/**
 * Warns about and resets Useless Client keybinds.
 */
public final class KeybindReset {
	/**
	 * Only the marker's existence matters; its contents are never read.
	 */
	private static final Path resetMarkerFile = FabricLoader.getInstance().getConfigDir().resolve("uselessclient-reset-keys");
	private static boolean resetChecked;

	private KeybindReset() {}

	/** Shows a toast warning when a key is bound to the left or right mouse button. */
	public static void warnClickConflict(int keyCode) {
		// Only codes 0 and 1 produce a warning; any other code shows nothing.
		String side = keyCode == 0 ? "Left click" : keyCode == 1 ? "Right click" : null;

		if (side != null) {
			showMouseToast(side + " also " + (keyCode == 0 ? "attacks and mines" : "uses items and blocks")
				+ " - this key will trigger on every click. Pick another key, or reset in Client Settings.");
		}
	}

	/** Warns unless the binding is the attack or use binding that normally owns that mouse button. */
	public static void checkMouseConflict(class_304 binding, int keyCode) {
		class_310 client = class_310.method_1551();

		if ((keyCode == 0 && binding != client.field_1690.field_1886) || (keyCode == 1 && binding != client.field_1690.field_1904)) {
			warnClickConflict(keyCode);
		}
	}

	private static void showMouseToast(String description) {
		class_370.method_1990(class_310.method_1551().method_1566(), class_370.class_9037.field_47588,
			class_2561.method_43470("Keybind on the mouse"), class_2561.method_43470(description));
	}

	// --- Reset ---

	public static void resetAllKeybinds() {
		int reset = 0;

		// Live modules
		for (Module module : ModuleManager.getModules()) {
			for (Setting<?> setting : module.getSettings()) {
				if (setting instanceof MouseBindSetting) {
					((MouseBindSetting) setting).resetToDefault();
					// Only live module settings are counted. Profile and vanilla binding resets
					// are not included in the logged total.
					reset++;
				}
			}
		}

		// Stored profiles
		ProfileManager.forEachProfile(profile -> {
			// Stored profiles are edited in place. Only keys already present are overwritten, and
			// modules not registered now are left untouched.
			JsonObject mods = profile.get("mods") instanceof JsonObject value ? value : null;

			if (mods == null) {
				return;
			}

			for (Module module : ModuleManager.getModules()) {
				if (!(mods.get(module.moduleId) instanceof JsonObject modData) || !(modData.get("settings") instanceof JsonObject settings)) {
					continue;
				}

				for (Setting<?> setting : module.getSettings()) {
					if (setting instanceof MouseBindSetting && settings.has(setting.key)) {
						settings.add(setting.key, ((MouseBindSetting) setting).getDefaultValueJson());
					}
				}
			}
		});

		// Vanilla key bindings registered by Useless Client
		class_310 client = class_310.method_1551();

		if (client.field_1690 != null) {
			for (class_304 binding : client.field_1690.field_1839) {
				// Useless-owned binds are detected by their translation key prefix
				if (binding.method_1431().startsWith("key.uselessclient.")) {
					binding.method_1422(binding.method_1429());
				}
			}

			class_304.method_1426();
			client.field_1690.method_1640();
		}

		Settings.save();
		UselessClient.LOGGER.info("Keybinds: {} Useless keybinds reset to defaults", reset);
	}

	/** Resets all keybinds immediately and announces it. */
	public static void resetAndNotify() {
		resetAllKeybinds();
		showMouseToast("All Useless Client keybinds were reset to their defaults.");
	}

	/** Resets keybinds once when a reset marker file exists; the marker is deleted. */
	public static void resetIfRequested() {
		// If the options are not loaded yet, this returns without setting the flag, so a later
		// call checks again.
		if (resetChecked || class_310.method_1551().field_1690 == null) {
			return;
		}

		// The flag is set before the file check, so the marker is probed at most once per run.
		resetChecked = true;

		if (!Files.exists(resetMarkerFile)) {
			return;
		}

		try {
			// A failed delete is only logged. The reset still runs, and the marker remains to
			// trigger again on the next run.
			Files.delete(resetMarkerFile);
		} catch (IOException e) {
			UselessClient.LOGGER.warn("Keybinds: could not delete {}", resetMarkerFile, e);
		}

		resetAllKeybinds();
		showMouseToast("All Useless Client keybinds were reset to their defaults (requested in the launcher).");
	}
}
