/*
 * Finds profile JSON files from another client and imports them, turning each recognized module
 * object into settings on a local module through a bundled mapping resource. findProfileFiles
 * walks a fixed list of directories for files under configuration/profiles. importProfile reads
 * one file, checks it with looksLikeFeatherProfile and hands it to applyProfile. applyProfile
 * creates a new profile, resolves each top-level key with lookupModEntry, converts values through
 * applySettingValue and the HUD anchor math, then saves. The mapping is parsed once into the
 * static featherMap and shared by every lookup.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Imports Feather client profiles, mapping their modules and settings onto Useless Client modules
 * through the bundled feather_map.json.
 */
public final class FeatherImporter {
	/**
	 * Null until the first loadFeatherMap call and never reset afterwards; after a failed load it
	 * holds an empty object, so every later lookup simply finds nothing.
	 */
	private static @Nullable JsonObject featherMap;

	/**
	 * A found profile file: a label built by profileDisplayName and the path as walked, not the
	 * normalized form used for deduplication.
	 */
	public record ProfileEntry(String name, Path path) {}

	/**
	 * matchedCount counts profile objects that resolved to an existing module; appliedCount counts
	 * single settings that applySettingValue accepted; profileName is the name createProfile
	 * returned, not the requested one.
	 */
	public record ImportResult(String profileName, int matchedCount, int appliedCount) {}

	private FeatherImporter() {}

	private static JsonObject loadFeatherMap() {
		if (featherMap == null) {
			try (InputStream stream = FeatherImporter.class.getResourceAsStream("/assets/uselessclient/feather_map.json")) {
				// A missing resource makes requireNonNull throw NullPointerException, which the
				// RuntimeException branch catches, so a missing file and a malformed file end the
				// same way.
				featherMap = new Gson().fromJson(new InputStreamReader(Objects.requireNonNull(stream), StandardCharsets.UTF_8), JsonObject.class);
			} catch (IOException | RuntimeException e) {
				UselessClient.LOGGER.error("feather_map.json missing", e);
				featherMap = new JsonObject();
			}
		}

		return featherMap;
	}

	/**
	 * Searches the usual Feather data locations (Windows, Linux/Flatpak and macOS) for profile
	 * files such as {@code configuration/profiles/<name>.json}.
	 */
	public static List<ProfileEntry> findProfileFiles() {
		String home = System.getProperty("user.home");
		String appData = System.getenv("APPDATA");
		List<Path> roots = new ArrayList<>();

		// APPDATA-based roots are only added when that variable is set, and they are searched
		// before the home-directory roots.
		if (appData != null) {
			roots.add(Paths.get(appData, ".feather"));
			roots.add(Paths.get(appData, ".dawn"));
			roots.add(Paths.get(appData, ".minecraft"));
		}

		roots.add(Paths.get(home, ".feather"));
		roots.add(Paths.get(home, ".dawn"));
		roots.add(Paths.get(home, ".minecraft"));
		roots.add(Paths.get(home, ".var/app/gg.dawn.Launcher/data/dawn/.dawn"));
		roots.add(Paths.get(home, ".var/app/net.feathermc.Launcher/data"));
		roots.add(Paths.get(home, "Library/Application Support/minecraft"));
		roots.add(Paths.get(home, "Library/Application Support/.feather"));
		roots.add(Paths.get(home, "Downloads"));

		List<ProfileEntry> found = new ArrayList<>();
		// Holds normalized absolute paths so a file reachable from two roots is listed once, with
		// the first root in list order supplying its entry.
		Set<Path> seen = new HashSet<>();

		// An error while walking one root abandons only the rest of that root; entries already
		// added stay in the result.
		for (Path root : roots) {
			if (!Files.isDirectory(root)) {
				continue;
			}

			// Depth 7 bounds the walk, and the limit of 40 counts matching files per root before
			// deduplication, so files already seen still use up slots.
			try (Stream<Path> walk = Files.walk(root, 7)) {
				walk.filter(path -> path.toString().endsWith(".json") && isProfileFile(path))
					.limit(40)
					.forEach(path -> {
						Path normalized = path.toAbsolutePath().normalize();
						if (seen.add(normalized)) {
							found.add(new ProfileEntry(profileDisplayName(path), path));
						}
					});
			} catch (IOException | RuntimeException ignored) {
				// Unreadable locations are skipped.
			}
		}

		return found;
	}

	private static boolean isProfileFile(Path path) {
		Path parent = path.getParent();

		if (parent == null || !parent.getFileName().toString().equals("profiles")) {
			return false;
		}

		return parent.getParent() != null && parent.getParent().getFileName().toString().equals("configuration");
	}

	/** Builds a display name from the file name, prefixed with the folder five levels up unless it is hidden. */
	private static String profileDisplayName(Path path) {
		// Only a trailing .json is stripped.
		String fileName = path.getFileName().toString().replaceFirst("\\.json$", "");
		Path parent = path;

		// Five steps up from the file skips profiles, configuration and two more folders: for
		// home/Games/.minecraft/a/b/configuration/profiles/pvp.json this lands on .minecraft,
		// which the next step swaps for Games, giving "Games / pvp".
		for (int i = 0; i < 5 && parent != null; i++) {
			parent = parent.getParent();
		}

		// Paths with fewer than five ancestors end with a null parent and get the bare file name.
		String root = parent == null ? "" : parent.getFileName().toString();
		if (root.equals(".minecraft") && parent.getParent() != null) {
			root = parent.getParent().getFileName().toString();
		}

		if (root.isEmpty() || root.startsWith(".")) {
			return fileName;
		}

		return root + " / " + fileName;
	}

	/** Heuristic: at least three object entries whose keys appear in the bundled Feather map. */
	public static boolean looksLikeFeatherProfile(JsonObject profile) {
		// Only object-valued entries are counted, so top-level primitives and arrays never
		// contribute to the threshold of three.
		int matches = 0;

		for (Map.Entry<String, JsonElement> entry : profile.entrySet()) {
			if (entry.getValue().isJsonObject() && lookupModEntry(entry.getKey()) != null) {
				matches++;
			}
		}

		return matches >= 3;
	}

	private static @Nullable JsonObject lookupModEntry(String key) {
		// The key is lowercased, then tried as is and, failing that, with trailing digits removed,
		// so "Zoom2" resolves to a "zoom" entry when there is no "zoom2" entry.
		String normalized = key.toLowerCase(Locale.ROOT);

		if (loadFeatherMap().has(normalized)) {
			return loadFeatherMap().getAsJsonObject(normalized);
		}

		String trimmed = normalized.replaceAll("\\d+$", "");
		return loadFeatherMap().has(trimmed) ? loadFeatherMap().getAsJsonObject(trimmed) : null;
	}

	/** Reads a Feather profile JSON, creates a Useless profile and applies all known settings. */
	public static ImportResult importProfile(Path file, String profileName) throws IOException {
		String content = Files.readString(file, StandardCharsets.UTF_8);
		JsonObject root = new Gson().fromJson(content, JsonObject.class);
		// Empty content makes Gson return null, which is rejected here along with files that fail
		// the heuristic.
		if (root == null || !looksLikeFeatherProfile(root)) {
			throw new IOException("Not a Feather profile");
		}

		return applyProfile(root, profileName);
	}

	public static ImportResult applyProfile(JsonObject root, String profileName) {
		// The profile is created before any entry is checked, so input with no usable entries
		// still leaves a new, empty profile behind.
		String name = ProfileManager.createProfile(profileName, false);
		int matched = 0;
		int applied = 0;

		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			if (!entry.getValue().isJsonObject()) {
				continue;
			}

			JsonObject mapEntry = lookupModEntry(entry.getKey());
			if (mapEntry == null) {
				continue;
			}

			// The mapping entry's "m" string names the target module; an unknown id skips the
			// entry without counting it as matched.
			Module module = ModuleManager.getModuleById(mapEntry.get("m").getAsString());
			if (module == null) {
				continue;
			}

			JsonObject modData = entry.getValue().getAsJsonObject();
			Map<String, String> simple = new HashMap<>();

			// Only primitive values are kept, keyed in lower case, so field names in the mapping's
			// "s" object must be lowercase to be found; nested objects and arrays are ignored.
			for (Map.Entry<String, JsonElement> pair : modData.entrySet()) {
				if (pair.getValue().isJsonPrimitive()) {
					simple.put(pair.getKey().toLowerCase(Locale.ROOT), pair.getValue().getAsString());
				}
			}

			// Counted before any setting is applied, so a module whose settings all fail still
			// counts as matched.
			matched++;

			JsonObject fieldMap = mapEntry.getAsJsonObject("s");
			// "v" is optional; an empty object in its place makes every per-field choice table
			// below null.
			JsonObject choiceMap = mapEntry.has("v") ? mapEntry.getAsJsonObject("v") : new JsonObject();

			// Each "s" pair maps a source field name to a local setting key; a missing source
			// value or an unknown local key is skipped silently.
			for (Map.Entry<String, JsonElement> mapping : fieldMap.entrySet()) {
				String raw = simple.get(mapping.getKey());
				Setting<?> setting = findSetting(module, mapping.getValue().getAsString());
				if (raw != null && setting != null) {
					JsonObject choices = choiceMap.has(mapping.getKey()) ? choiceMap.getAsJsonObject(mapping.getKey()) : null;
					if (applySettingValue(setting, raw, choices)) {
						applied++;
					}
				}
			}

			// HUD position is derived from the Feather anchor, scale and offsets
			if (module instanceof HudModule hud && simple.containsKey("hudanchor")) {
				// Runs after the mapped settings, so when no "hudscale" value exists
				// applyHudAnchor uses whatever scale the module holds after them.
				applyHudAnchor(hud, simple);
			}

			// Any value other than the exact string "true" disables the module; a profile without
			// the key leaves its state untouched.
			if (simple.containsKey("enabled")) {
				module.setEnabled(simple.get("enabled").equals("true"));
			}
		}

		// Saved once after all modules rather than per setting.
		Settings.save();
		return new ImportResult(name, matched, applied);
	}

	private static @Nullable Setting<?> findSetting(Module module, String key) {
		for (Setting<?> setting : module.getSettings()) {
			// Exact, case-sensitive comparison; the first setting with the key wins.
			if (setting.key.equals(key)) {
				return setting;
			}
		}

		return null;
	}

	private static String normalizeKey(String value) {
		// "Top Left" and "top_left" both become "topleft".
		return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
	}

	/**
	 * Applies one Feather value string onto a typed Useless setting. Returns whether the value
	 * could be mapped (unknown choices and invalid values are skipped).
	 */
	static boolean applySettingValue(Setting<?> setting, String value, @Nullable JsonObject choices) {
		// Any parse or setter RuntimeException becomes false, so one bad value never aborts the
		// whole import.
		try {
			if (setting instanceof BooleanSetting boolSetting) {
				// Only the exact lowercase words are accepted; "True" or "1" are rejected.
				if (!value.equals("true") && !value.equals("false")) {
					return false;
				}

				boolSetting.setValue(value.equals("true"));
				return true;
			}

			if (setting instanceof ColorSetting colorSetting) {
				// red/green/blue/alpha in 0-255, optionally prefixed with a chroma flag
				String[] parts = value.split("/");
				// Five parts mean a leading chroma flag: "true/255/128/0/255" gives offset 1, ARGB
				// 0xFFFF8000 and chroma on.
				int offset = parts.length == 5 ? 1 : 0;
				if (parts.length - offset != 4) {
					return false;
				}

				int r = Integer.parseInt(parts[offset].trim());
				int g = Integer.parseInt(parts[offset + 1].trim());
				int b = Integer.parseInt(parts[offset + 2].trim());
				int a = Integer.parseInt(parts[offset + 3].trim());
				// Each channel is masked to its low 8 bits, so 256 wraps to 0 instead of failing.
				colorSetting.setValue(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
				// Four-part values always switch chroma off.
				colorSetting.chroma = offset == 1 && parts[0].equals("true");
				return true;
			}

			if (setting instanceof MouseBindSetting) {
				// Non-positive key codes are skipped
				int scrollCode = (int) Double.parseDouble(value);
				// The value is parsed as a double and truncated, so "3.0" gives 3 and "0.9" gives
				// 0, which is rejected.
				if (scrollCode <= 0) {
					return false;
				}

				((MouseBindSetting) setting).setValue(scrollCode);
				return true;
			}

			if (setting instanceof SliderSetting slider) {
				double number = Double.parseDouble(value);
				// 0.75 on a percent slider with max 100 becomes 75; values of exactly 0 or above 1
				// are kept as given.
				if (slider.suffix.contains("%") && slider.max >= 100 && number > 0 && number <= 1) {
					// Fractions in 0-1 become percent on percent sliders
					number *= 100;
				}

				// Out-of-range numbers are clamped, not rejected: 150 on a 0–100 slider becomes
				// 100.
				slider.setValue(Math.max(slider.min, Math.min(slider.max, number)));
				return true;
			}

			if (setting instanceof ChoiceSetting choiceSetting) {
				// The "v" table is keyed by the lowercased source value and yields exact option
				// text; options are then tried in order, matching either that text or the
				// normalized source value, and the first match wins.
				String mapped = choices != null && choices.has(value.toLowerCase(Locale.ROOT))
					? choices.get(value.toLowerCase(Locale.ROOT)).getAsString() : null;

				for (String option : choiceSetting.options) {
					if (option.equals(mapped) || normalizeKey(option).equals(normalizeKey(value))) {
						choiceSetting.setValue(option);
						return true;
					}
				}

				return false;
			}

			if (setting instanceof TextSetting textSetting) {
				// Over-long text is cut to maxLength rather than rejected.
				textSetting.setValue(value.length() > textSetting.maxLength ? value.substring(0, textSetting.maxLength) : value);
				return true;
			}

			// Setting types not handled above count as not applied.
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Converts a Feather screen-anchored HUD position into Useless's relative coordinates based on
	 * the current window size, clamped to the screen.
	 */
	private static void applyHudAnchor(HudModule hud, Map<String, String> simple) {
		try {
			class_310 client = class_310.method_1551();
			int screenWidth = client.method_22683().method_4486();
			int screenHeight = client.method_22683().method_4502();
			// Both dimensions divide the position below, so a non-positive size leaves the
			// position unchanged.
			if (screenWidth <= 0 || screenHeight <= 0) {
				return;
			}

			String anchor = simple.get("hudanchor");
			// The suffix sets the horizontal anchor and the prefix the vertical one: "topright"
			// gives (1.0, 0.0), and anything else on an axis gives 0.5.
			double anchorX = anchor.endsWith("left") ? 0.0 : anchor.endsWith("right") ? 1.0 : 0.5;
			double anchorY = anchor.startsWith("top") ? 0.0 : anchor.startsWith("bottom") ? 1.0 : 0.5;

			double scale = simple.containsKey("hudscale") ? Double.parseDouble(simple.get("hudscale")) : hud.getScale();
			double elementWidth = hud.width * scale;
			double elementHeight = hud.height * scale;
			double offsetX = Double.parseDouble(simple.getOrDefault("hudrelativex", "0"));
			double offsetY = Double.parseDouble(simple.getOrDefault("hudrelativey", "0"));

			// Subtracting the anchor times the scaled size lines up the far edge for right or
			// bottom anchors: a 1920x1080 window, "bottomright", a 100x50 element at scale 2 and
			// offsets -10/-5 give x = 1710 and y = 975.
			double x = anchorX * screenWidth - anchorX * elementWidth + offsetX;
			double y = anchorY * screenHeight - anchorY * elementHeight + offsetY;

			// Continuing the example, relativeX is 1710/1920 = 0.890625 and relativeY about 0.903;
			// clamping pins an origin pushed past an edge to that edge.
			hud.relativeX = Math.max(0, Math.min(1, x / screenWidth));
			hud.relativeY = Math.max(0, Math.min(1, y / screenHeight));
		} catch (RuntimeException ignored) {
			// Malformed HUD values leave the position unchanged.
		}
	}
}
