/*
 * Static helpers that read and write client video options through the options object of
 * class_310.method_1551(). performanceReport builds a text summary of the current FPS state, the
 * active modules listed in fpsCostModules, and each option with its allowed values. applySetting
 * parses one name/value pair, clamps or maps it, saves with method_1640 and returns a confirmation
 * line, or returns null on any rejection. toJson and applyJson use the same nine keys, and
 * applyJson sends each value back through applySetting.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.minecraft.class_7172;

import org.jspecify.annotations.Nullable;

final class VideoSettings {
    static final String category = "video";

    /**
     * Compared against Module.moduleId, and used only to list the active ones in the report.
     */
    private static final Set<String> fpsCostModules = Set.of(
        "rewind",
        "motionblur",
        "minimap",
        "impactframes",
        "light_level_overlay",
        "mob_overlay",
        "loot_beams",
        "stream_preview",
        "chunkborders",
        "customfog",
        "particles",
        "playeranimations"
    );

    private VideoSettings() {
    }

    private static class_315 options() {
        return class_310.method_1551().field_1690;
    }

    static String performanceReport() {
        class_315 options = options();
        class_310 client = class_310.method_1551();
        StringBuilder activeCostModules = new StringBuilder();
        for (Module module : ModuleManager.getModules()) {
            if (module.isActive() && fpsCostModules.contains(module.moduleId)) {
                // A separator is added only before the second and later ids, giving text like
                // "minimap, particles".
                activeCostModules.append(activeCostModules.isEmpty() ? "" : ", ").append(module.moduleId);
            }
        }
        // 260 or more is reported as "unlimited", the same cap max_fps is clamped to.
        int fpsLimit = options.method_42524().method_41753();
        return "PERFORMANCE NOW: fps=" + client.method_47599()
            + (client.field_1687 == null ? " (in menu)" : " (in world)")
            + ", fps limit=" + (fpsLimit >= 260 ? "unlimited" : fpsLimit)
            + ", vsync=" + options.method_42433().method_41753()
            + ", cpu threads=" + Runtime.getRuntime().availableProcessors()
            + "\nENABLED MODULES THAT COST FPS: " + (activeCostModules.isEmpty() ? "none" : activeCostModules)
            + "\nVIDEO OPTIONS (module \"video\", use op \"set\"; most FPS: lower render_distance, max_fps 260, vsync false, clouds off, particles minimal, entity_shadows false):"
            + "\nvideo.render_distance number=" + options.method_42503().method_41753() + " range=2..32 (chunks)"
            + "\nvideo.simulation_distance number=" + options.method_42510().method_41753() + " range=5..32"
            + "\nvideo.max_fps number=" + fpsLimit + " range=10..260 (260 = unlimited)"
            + "\nvideo.vsync bool=" + options.method_42433().method_41753()
            + "\nvideo.clouds mode=" + options.method_42528().method_41753().name().toLowerCase(Locale.ROOT) + " options=off,fast,fancy"
            + "\nvideo.particles mode=" + options.method_42475().method_41753().name().toLowerCase(Locale.ROOT) + " options=all,decreased,minimal"
            + "\nvideo.entity_shadows bool=" + options.method_42435().method_41753()
            + "\nvideo.biome_blend number=" + options.method_41805().method_41753() + " range=0..7"
            + "\nvideo.entity_distance number=" + Math.round(options.method_42517().method_41753() * 100) + " range=50..500 (percent)"
            + "\n";
    }

    private static int parseClamped(String raw, int min, int max) {
        // Turns commas into dots and strips everything except digits, dots and minus signs, so "12
        // chunks" becomes 12 and "7,6" becomes 7.6. Input left empty or with two dots throws
        // NumberFormatException, which applySetting turns into null.
        double value = Double.parseDouble(raw.replace(',', '.').replaceAll("[^0-9.\\-]", ""));
        // Rounds, then clamps. Example: render_distance "40" gives 32, and "1" gives 2.
        return (int) Math.max(min, Math.min(max, Math.round(value)));
    }

    /**
     * Compares exact strings only, which works because applySetting has already trimmed and
     * lowercased the input. Any other word returns null so the caller can reject it.
     */
    private static @Nullable Boolean parseBoolean(String raw) {
        if (raw.equals("true") || raw.equals("on") || raw.equals("an") || raw.equals("1") || raw.equals("yes") || raw.equals("ja")) {
            return true;
        }
        if (raw.equals("false") || raw.equals("off") || raw.equals("aus") || raw.equals("0") || raw.equals("no") || raw.equals("nein")) {
            return false;
        }
        return null;
    }

    static @Nullable String applySetting(String name, String value) {
        class_315 options = options();
        // Normalised so that "  FAST " matches the "fast" case.
        String raw = value.trim().toLowerCase(Locale.ROOT);
	        try {
	            switch (name) {
	                case "render_distance" -> options.method_42503().method_41748(parseClamped(raw, 2, 32));
	                case "simulation_distance" -> options.method_42510().method_41748(parseClamped(raw, 5, 32));
	                case "max_fps" -> options.method_42524().method_41748(parseClamped(raw, 10, 260));
		                // Both names share parsing, and the setter is chosen by name. An
		                // unparsable value returns null before anything changes.
		                case "vsync", "entity_shadows" -> {
		                    Boolean bool = parseBoolean(raw);
		                    if (bool == null) {
		                        return null;
	                    }
	                    (name.equals("vsync") ? options.method_42433() : options.method_42435()).method_41748(bool);
	                }
	                // An unknown mode throws IllegalArgumentException, which the catch below turns
	                // into null without saving.
	                case "clouds" -> options.method_42528().method_41748(switch (raw) {
	                    case "off" -> class_4063.field_18162;
	                    case "fast" -> class_4063.field_18163;
	                    case "fancy" -> class_4063.field_18164;
	                    default -> throw new IllegalArgumentException();
	                });
	                case "particles" -> options.method_42475().method_41748(switch (raw) {
	                    case "all" -> class_4066.field_18197;
	                    case "decreased" -> class_4066.field_18198;
	                    case "minimal" -> class_4066.field_18199;
	                    default -> throw new IllegalArgumentException();
	                });
		                case "biome_blend" -> options.method_41805().method_41748(parseClamped(raw, 0, 7));
		                // The percent is stored as a fraction: "150" becomes 1.5.
		                case "entity_distance" -> options.method_42517().method_41748(parseClamped(raw, 50, 500) / 100.0);
		                default -> {
		                    return null;
		                }
		            }
		        } catch (RuntimeException ignored) {
		            return null;
		        }
		        // Reached only after a known name was applied, so each successful call saves once.
		        options.method_1640();
		        // Example: applySetting("max_fps", "300") clamps to 260 and returns "• Video: max
		        // fps = unlimited".
		        return "• Video: " + name.replace('_', ' ') + " = " + describeSetting(name);
		    }

    private static String describeSetting(String name) {
        class_315 options = options();
        return switch (name) {
            case "render_distance" -> String.valueOf(options.method_42503().method_41753());
            case "simulation_distance" -> String.valueOf(options.method_42510().method_41753());
            case "max_fps" -> options.method_42524().method_41753() >= 260 ? "unlimited" : String.valueOf(options.method_42524().method_41753());
            case "vsync" -> String.valueOf(options.method_42433().method_41753());
            case "entity_shadows" -> String.valueOf(options.method_42435().method_41753());
            case "clouds" -> options.method_42528().method_41753().name().toLowerCase(Locale.ROOT);
            case "particles" -> options.method_42475().method_41753().name().toLowerCase(Locale.ROOT);
            case "biome_blend" -> String.valueOf(options.method_41805().method_41753());
            // The default covers only entity_distance, because this is called only after
            // applySetting has matched a known name.
            default -> Math.round(options.method_42517().method_41753() * 100) + "%";
        };
    }

    static JsonObject toJson() {
        class_315 options = options();
        JsonObject json = new JsonObject();
        json.addProperty("render_distance", options.method_42503().method_41753());
        json.addProperty("simulation_distance", options.method_42510().method_41753());
        json.addProperty("max_fps", options.method_42524().method_41753());
        json.addProperty("vsync", options.method_42433().method_41753());
        json.addProperty("entity_shadows", options.method_42435().method_41753());
        json.addProperty("clouds", options.method_42528().method_41753().name().toLowerCase(Locale.ROOT));
        json.addProperty("particles", options.method_42475().method_41753().name().toLowerCase(Locale.ROOT));
        json.addProperty("biome_blend", options.method_41805().method_41753());
        // Written as a whole percent so that applyJson can send it back through parseClamped and
        // divide it by 100.
        json.addProperty("entity_distance", (int) Math.round(options.method_42517().method_41753() * 100));
        return json;
    }

    static void applyJson(JsonObject json) {
        // Unknown keys and bad values just return null and are skipped. Each accepted key saves on
        // its own.
        for (String name : json.keySet()) {
            // Booleans come back as "true"/"false", which parseBoolean accepts, and numbers are
            // re-parsed and clamped.
            applySetting(name, json.get(name).getAsString());
        }
    }
}
