/*
 * Reloads module display names, descriptions and setting labels from a bundled JSON file chosen by
 * the game's language code. updateLanguage compares that code with currentLanguage and reloads
 * only when it has changed, so calling it repeatedly is cheap. loadTranslations picks and parses
 * the file, and applyTranslations rewrites every module's texts, falling back to the module's
 * default strings for missing keys.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

/** Swaps the display names, descriptions and setting labels of all modules to match Minecraft's language. */
public final class TranslationManager {
	/**
	 * Holds the last code applied; updateLanguage does no work while the game's code equals it.
	 */
	private static String currentLanguage = "";

	private TranslationManager() {}

	public static void updateLanguage() {
		class_310 client = class_310.method_1551();
		// Null options fall back to en_us, and lowercasing makes "EN_US" and "en_us" compare
		// equal.
		String language = client.field_1690 == null ? "en_us" : client.field_1690.field_1883.toLowerCase(Locale.ROOT);

		if (language.equals(currentLanguage)) {
			return;
		}

		currentLanguage = language;
		applyTranslations(loadTranslations(language));
	}

	public static String getCurrentLanguage() {
		return currentLanguage;
	}

	private static JsonObject loadTranslations(String language) {
		// Every German variant, such as de_at, shares de_de; other codes use a file of their own
		// name, and a missing file gives an empty object, so all texts return to their defaults.
		String resolved = language.startsWith("de_") ? "de_de" : language;

		try (InputStream stream = TranslationManager.class.getResourceAsStream("/assets/uselessclient/i18n/" + resolved + ".json")) {
			if (stream != null) {
				return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			UselessClient.LOGGER.warn("Useless Client translation {} unreadable", resolved, e);
		}

		return new JsonObject();
	}

	private static String lookup(JsonObject translations, String key, String fallback) {
		return translations.has(key) ? translations.get(key).getAsString() : fallback;
	}

	private static void applyTranslations(JsonObject translations) {
		for (Module module : ModuleManager.getModules()) {
			// Fallbacks come from the default fields, not the current ones, so switching from
			// German to a language without a file restores the original texts.
			module.displayName = lookup(translations, "mod." + module.moduleId + ".name", module.defaultDisplayName);
			module.description = lookup(translations, "mod." + module.moduleId + ".desc", module.defaultDescription);

			// For a zoom setting with key "factor" and label "Zoom factor", the lookups are
			// "set.zoom.factor", then "set.Zoom factor", then the label itself.
			for (Setting<?> setting : module.getSettings()) {
				// Module-specific keys take precedence over keys shared by setting label
				setting.label = lookup(translations, "set." + module.moduleId + "." + setting.key,
					lookup(translations, "set." + setting.initialLabel, setting.initialLabel));
			}
		}
	}
}
