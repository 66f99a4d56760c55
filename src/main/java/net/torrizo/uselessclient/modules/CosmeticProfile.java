/*
 * Holds one player's cosmetic choices as a record, with wing and accent tuning in two nested
 * records. fromJson reads a flat JsonObject: missing names become "None", missing or unreadable
 * numbers fall back to defaults, floats are clamped, and cape and shoulder names outside their
 * lists become "None". forPlayer picks the source, the local module's sync JSON for the local
 * player or a NetworkSync fetch for others, then blanks each category the viewer has turned off.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;

public record CosmeticProfile(String cape, String wings, int wingColor, String hat, String aura,
                               String back, boolean bandana, int bandanaColor, int auraColor,
                               String face, int hatColor,
                               CosmeticProfile.WingSettings wingSettings,
                               CosmeticProfile.AccentSettings accentSettings) {

    /**
     * Allowed shoulder names; AccentSettings.fromJson maps any other value to "None".
     */
    static final Set<String> plushNames = Set.of(
            "None", "Cat Plush", "Fox Plush", "Axolotl Plush", "Frog Plush",
            "Bee Plush", "Penguin Plush", "Bunny Plush", "Duck Plush",
            "Heart Balloon", "Mini Ghost");

    /**
     * Allowed cape names; fromJson replaces any other cape with "None", while the other name
     * fields pass through unchecked.
     */
    private static final Set<String> capeNames = Set.of(
            "None", "Useless", "First Cape", "Aurora", "Lava", "Matrix", "Neon", "Warp",
            "Ocean Waves", "Thunder", "Rainbow", "Portal", "Inferno", "Crimson Cross",
            "Founder Cape", "Spring Bloom", "Grand Sage", "Starling", "Synthwave",
            "Koi Pond", "Fireflies", "Heartbeat", "Galaxy", "Flames", "Ocean", "Minimal");

    public static CosmeticProfile fromJson(JsonObject json) {
        String cape = getString(json, "cape");
        // bandana is false when the key is absent; wing and accent settings are read from the same
        // flat object.
        return new CosmeticProfile(
                capeNames.contains(cape) ? cape : "None", getString(json, "wings"),
                getInt(json, "wingColor", -13664778), getString(json, "hat"),
                getString(json, "aura"), getString(json, "back"),
                json.has("bandana") && json.get("bandana").getAsBoolean(),
                getInt(json, "bandanaColor", -13664778), getInt(json, "auraColor", -14494738),
                getString(json, "face"), getInt(json, "hatColor", -13664778),
                WingSettings.fromJson(json), AccentSettings.fromJson(json));
    }

    static String getString(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : "None";
    }

    /**
     * Falls back both on a missing key and when Gson cannot read the value as an int, e.g. a
     * string like "red" throws NumberFormatException, a RuntimeException caught here.
     */
    static int getInt(JsonObject json, String key, int fallback) {
        try {
            return json.has(key) ? json.get(key).getAsInt() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    public static CosmeticProfile forPlayer(UUID uuid) {
        CosmeticsModule module = ModuleManager.getModule(CosmeticsModule.class);
        if (module == null || !module.isEnabled()) {
            return null;
        }
        CosmeticProfile profile;
        // The local player's profile is rebuilt from CosmeticsModule.buildSyncJson on every call
        // and is shown even when showOthers is off.
        if (uuid.equals(class_310.method_1551().method_1548().method_44717())) {
            profile = fromJson(CosmeticsModule.buildSyncJson());
        } else {
            if (!module.showOthers.isOn()) {
                return null;
            }
            // A null fetch result draws no cosmetics for that player.
            JsonObject data = NetworkSync.fetchProfile(uuid);
            if (data == null) {
                return null;
            }
            profile = fromJson(data);
        }

        // Masking follows parsing: showHats hides hat, face and bandana together, showShoulder
        // swaps in withoutShoulder, and colors and wingSettings are kept unchanged.
        return new CosmeticProfile(
                module.showCapes.isOn() ? profile.cape : "None",
                module.showWings.isOn() ? profile.wings : "None",
                profile.wingColor,
                module.showHats.isOn() ? profile.hat : "None",
                module.showAuras.isOn() ? profile.aura : "None",
                module.showBack.isOn() ? profile.back : "None",
                module.showHats.isOn() && profile.bandana,
                profile.bandanaColor,
                profile.auraColor,
                module.showHats.isOn() ? profile.face : "None",
                profile.hatColor,
                profile.wingSettings,
                module.showShoulder.isOn() ? profile.accentSettings : profile.accentSettings.withoutShoulder());
    }

    public String getCape() {
        return cape;
    }

    public String getWings() {
        return wings;
    }

    public record AccentSettings(int faceColor, int hatAccent, float hatScale,
                                  float auraDensity, float backScale,
                                  String shoulder, boolean shoulderRight, float shoulderScale) {
        static AccentSettings fromJson(JsonObject json) {
            String shoulder = CosmeticProfile.getString(json, "shoulder");
            // faceColor falls back to hatColor and only then to the default, so a profile with
            // only hatColor gets a matching face; shoulderSide counts as right only for the exact
            // string "Right".
            return new AccentSettings(
                    CosmeticProfile.getInt(json, "faceColor", CosmeticProfile.getInt(json, "hatColor", -13664778)),
                    CosmeticProfile.getInt(json, "hatAccent", 0),
                    WingSettings.getClampedFloat(json, "hatScale", 1.0F, 0.60F, 1.60F),
                    WingSettings.getClampedFloat(json, "auraDensity", 1.0F, 0.25F, 3.00F),
                    WingSettings.getClampedFloat(json, "backScale", 1.0F, 0.40F, 1.40F),
                    CosmeticProfile.plushNames.contains(shoulder) ? shoulder : "None",
                    "Right".equals(CosmeticProfile.getString(json, "shoulderSide")),
                    WingSettings.getClampedFloat(json, "shoulderScale", 1.0F, 0.60F, 1.40F));
        }

        /**
         * Keeps side and scale but sets the plush to "None", the value CosmeticLayer checks before
         * drawing the shoulder.
         */
        AccentSettings withoutShoulder() {
            return new AccentSettings(faceColor, hatAccent, hatScale, auraDensity, backScale,
                    "None", shoulderRight, shoulderScale);
        }

        public int faceColor() {
            return faceColor;
        }

        public int hatAccent() {
            return hatAccent;
        }

        public float hatScale() {
            return hatScale;
        }

        public String shoulder() {
            return shoulder;
        }

        public boolean shoulderRight() {
            return shoulderRight;
        }
    }

    public record WingSettings(float wingScale, float wingSpread, float wingFlap,
                                float wingSpeed, boolean wingGlow, boolean wingTrans) {
        static final WingSettings DEFAULT = new WingSettings(1.00F, 25.00F, 12.00F, 1.00F, false, true);

        static WingSettings fromJson(JsonObject json) {
            // wingGlow defaults to false and wingTrans to true when absent.
            return new WingSettings(
                    getClampedFloat(json, "wingScale", 1.00F, 0.40F, 1.60F),
                    getClampedFloat(json, "wingSpread", 25.00F, 0.00F, 70.00F),
                    getClampedFloat(json, "wingFlap", 12.00F, 0.00F, 40.00F),
                    getClampedFloat(json, "wingSpeed", 1.00F, 0.00F, 3.00F),
                    json.has("wingGlow") && json.get("wingGlow").getAsBoolean(),
                    !json.has("wingTrans") || json.get("wingTrans").getAsBoolean());
        }

        /**
         * Clamps into [min, max] and returns the fallback when the key is missing or unreadable:
         * wingSpread 90 gives 70, -5 gives 0, and "wide" gives 25.
         */
        static float getClampedFloat(JsonObject json, String key, float fallback, float min, float max) {
            try {
                return json.has(key)
                        ? Math.max(min, Math.min(max, json.get(key).getAsFloat()))
                        : fallback;
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }
    }
}
