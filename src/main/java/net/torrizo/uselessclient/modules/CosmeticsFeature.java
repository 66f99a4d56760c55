/*
 * Feeds the cosmetics web page and carries out its actions. buildState reports the skin path and
 * model, seven cosmetic categories with their current choice and options, the bandana and wing
 * colour, a JSON form of the current look, and the skin-change card. buildDelta sends image data
 * (cape stills, animated cape strips, wing sprites) plus the skin library. Images come from PNG
 * resources under assets/uselessclient/textures and are turned into base64 data URIs held in a
 * static cache, so each key is read once. apply maps the equip, bandana, skin and rejoin actions
 * onto CosmeticsModule settings, SkinManager calls and a reconnect.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * The feature behind the web cosmetics page: equip state, the sprite previews
 * and the skin library / "change my skin" flow. Previews are packed into one
 * delta payload.
 */
public class CosmeticsFeature implements WebSection {

    /**
     * Maps texture keys to data URIs. A missing or unreadable texture is stored as an empty
     * string, so it is not looked up again. ConcurrentHashMap lets computeIfAbsent run from
     * several threads.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    @Override
    public String getId() {
        return "cosmetics";
    }

    @Override
    public JsonObject buildState(ScreenFactory factory) {
        JsonObject state = new JsonObject();
        state.addProperty("skin", LocalSkinUpdater.getSkinPath());
        state.addProperty("slim", LocalSkinUpdater.isSlim());

        CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);
        // Without the module only the two skin fields are sent; the page gets no enabled flag,
        // categories, look or skinChange.
        if (cosmetics == null) return state;

        state.addProperty("enabled", cosmetics.isActive());
        JsonArray categories = new JsonArray();
        // Each key here must match a case in apply's equip switch, or equipping from that card is
        // rejected.
        categories.add(category("cape", "Capes", cosmetics.capeStyle));
        categories.add(category("wings", "Wings", cosmetics.wingStyle));
        categories.add(category("hat", "Hats", cosmetics.hatStyle));
        categories.add(category("face", "Face", cosmetics.faceStyle));
        categories.add(category("aura", "Auras", cosmetics.auraStyle));
        categories.add(category("back", "Back", cosmetics.backStyle));
        categories.add(category("shoulder", "Shoulder", cosmetics.shoulderStyle));
        state.add("categories", categories);
        state.addProperty("bandana", cosmetics.bandana.getValue());
        // Masking with 0xFFFFFF drops the top byte before formatting, so 0xFF3366CC becomes
        // "#3366CC". %06X pads short values, so 0x0000FF becomes "#0000FF".
        state.addProperty("wingColor", String.format("#%06X", cosmetics.wingColor.getValue() & 0xFFFFFF));
        state.add("look", CosmeticJsonWriter.toJson(cosmetics, false));

        // The skin change card.
        JsonObject skinChange = new JsonObject();
        skinChange.addProperty("status", SkinManager.getStatus());
        skinChange.addProperty("busy", SkinManager.isUploading());
        class_310 minecraft = class_310.method_1551();
        // Rejoin is offered only when method_1558 returns a server entry and method_1542 is false.
        // reconnect makes the same test before it acts.
        skinChange.addProperty("canRejoin", minecraft.method_1558() != null && !minecraft.method_1542());
        state.add("skinChange", skinChange);
        return state;
    }

    @Override
    public JsonObject buildDelta(ScreenFactory factory) {
        JsonObject delta = new JsonObject();
        CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);
        // With no module the delta is an empty object.
        if (cosmetics == null) return delta;

        JsonObject capes = new JsonObject();
        for (String option : cosmetics.capeStyle.options) {
            // The "None" choice has no sprite and is skipped.
            if (!option.equals("None")) capes.addProperty(option, capeUrl(option));
        }
        delta.add("capes", capes);

        JsonObject capeAnimation = new JsonObject();
        for (String option : cosmetics.capeStyle.options) {
            // Styles with no frame durations or no thumbnail strip give null and are left out of
            // capeAnim.
            JsonObject anim = option.equals("None") ? null : capeAnimation(option);
            if (anim != null) capeAnimation.add(option, anim);
        }
        delta.add("capeAnim", capeAnimation);

        JsonObject wings = new JsonObject();
        for (String option : cosmetics.wingStyle.options) {
            if (!option.equals("None")) {
                // Wing paths lowercase the option name but keep its spaces, unlike cape paths,
                // which turn spaces into underscores.
                wings.addProperty(option, textureDataUri("cosmetic/wing_" + option.toLowerCase(Locale.ROOT)));
            }
        }
        delta.add("wings", wings);
        delta.add("library", SkinManager.loadLibrary());
        return delta;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public int getPollInterval() {
        return 30;
    }

    /**
     * Builds one category card: its key, its label, the setting's current value and every allowed
     * option in declared order.
     */
    private static JsonObject category(String key, String label, ChoiceSetting setting) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", key);
        entry.addProperty("label", label);
        entry.addProperty("value", setting.getValue());
        JsonArray options = new JsonArray();
        for (String option : setting.options) options.add(option);
        entry.add("options", options);
        return entry;
    }

    @Override
    public void apply(String action, JsonObject data, ScreenFactory factory) {
        CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);
        if (cosmetics == null) return;

        // Both fields are required. Otherwise control falls through the else-if chain and nothing
        // happens, since no later branch handles "equip".
        if (action.equals("equip") && data.has("key") && data.has("value")) {
            String key = data.get("key").getAsString();
            String value = data.get("value").getAsString();
            ChoiceSetting setting = switch (key) {
                case "cape" -> cosmetics.capeStyle;
                case "wings" -> cosmetics.wingStyle;
                case "hat" -> cosmetics.hatStyle;
                case "face" -> cosmetics.faceStyle;
                case "aura" -> cosmetics.auraStyle;
                case "back" -> cosmetics.backStyle;
                case "shoulder" -> cosmetics.shoulderStyle;
                default -> null;
            };
            // An unknown key, or a value outside that setting's option list, is rejected before
            // anything is changed or saved.
            if (setting == null || !Arrays.asList(setting.options).contains(value)) return;
            setting.setValue(value);
            if (!cosmetics.isActive()) cosmetics.setEnabled(true); // equipping implies enabling
            // Settings.save runs after both the new value and the enabling, so it sees both
            // changes.
            Settings.save();
        } else if (action.equals("skin") && data.has("id")) {
            // Skin actions fall back to the "classic" variant when the page sends none.
            SkinManager.applyLibrarySkin(data.get("id").getAsString(),
                    data.has("variant") ? data.get("variant").getAsString() : "classic");
        } else if (action.equals("pickSkin")) {
            SkinManager.openSkinDialog(data.has("variant") ? data.get("variant").getAsString() : "classic");
        } else if (action.equals("skinFrom") && data.has("name")) {
            // The player name is trimmed before it is passed on.
            SkinManager.uploadByPlayerName(data.get("name").getAsString().trim(),
                    data.has("variant") ? data.get("variant").getAsString() : "classic");
        } else if (action.equals("rejoin")) {
            reconnect();
        } else if (action.equals("bandana")) {
            // Flips the bandana flag, then saves.
            cosmetics.bandana.setValue(!cosmetics.bandana.getValue());
            Settings.save();
        }
    }

    /** Reconnect to the multiplayer server the player is playing on. */
    private static void reconnect() {
        class_310 minecraft = class_310.method_1551();
        class_642 server = minecraft.method_1558();
        // Returns early on the same conditions under which buildState reports canRejoin as false.
        if (server == null || minecraft.method_1542()) return;
        // method_73360 runs first, then the connect call, which uses a new class_442 as parent and
        // the address parsed from server.field_3761.
        minecraft.method_73360(class_638.field_61021);
        class_412.method_36877(new class_442(), minecraft, class_639.method_2950(server.field_3761),
                server, false, null);
    }

    // --- Texture → data URI (each asset converted once, then cached) ---

    /** Still sprite of a cape (or its frame 0, for animated ones). */
    public static String capeUrl(String style) {
        // Letters are lowercased and spaces become underscores, so style "Night Sky" maps to
        // "cape/night_sky".
        String path = "cape/" + style.toLowerCase(Locale.ROOT).replace(' ', '_');
        // When frameDurations has data for the path, the still is frame 0, for example
        // "cape/night_sky_0"; otherwise the plain path is used.
        return textureDataUri(AnimationFrames.frameDurations(path) != null ? path + "_0" : path);
    }

    /** The thumbnail strip + frame duration of an animated cape. */
    public static JsonObject capeAnimation(String style) {
        String path = "cape/" + style.toLowerCase(Locale.ROOT).replace(' ', '_');
        int[] durations = AnimationFrames.frameDurations(path);
        // A missing thumbnail file comes back from textureDataUri as an empty string, which is
        // treated the same as no animation.
        String strip = durations == null ? "" : textureDataUri(path + "_thumbs");
        if (strip.isEmpty()) return null;
        JsonObject animation = new JsonObject();
        animation.addProperty("strip", strip);
        // Only the first frame's duration is sent.
        animation.addProperty("ms", durations[0]);
        return animation;
    }

    public static String textureDataUri(String key) {
        // The loader runs once per key, and its result, empty or not, stays cached.
        return cache.computeIfAbsent(key, k -> {
            try (InputStream in = CosmeticsFeature.class.getClassLoader()
                    .getResourceAsStream("assets/uselessclient/textures/" + k + ".png")) {
                // No resource at that path gives an empty string rather than an error.
                if (in == null) return "";
                return "data:image/png;base64," + Base64.getEncoder().encodeToString(in.readAllBytes());
            } catch (Exception e) {
                // A read failure also caches an empty string, so that key is not tried again.
                return "";
            }
        });
    }
}
