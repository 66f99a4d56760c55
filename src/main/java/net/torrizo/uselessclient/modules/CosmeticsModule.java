/*
 * Holds the player-cosmetic choices (cape, shoulder plush, wings, hat, face, aura, back item,
 * bandana) and the display toggles, each as a setting created in a field initializer. Most detail
 * settings use visibleWhen predicates that read the matching style choice. buildSyncJson reads
 * these fields into a flat JSON object. onTick counts ticks, cycles styles when the
 * uselessclient.cosmeticTest system property is set, and then spawns aura particles for nearby
 * players from their CosmeticProfile. The aura spawn depends on PerformanceModule's gate, and
 * tickCounter is shared between the test cycle and the particle phase.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import net.minecraft.class_1802;
import net.minecraft.class_5498;
import net.torrizo.uselessclient.UselessClient;

/**
 * isDefaultEnabled returns true, so the module starts enabled unless the stored state says
 * otherwise.
 */
public class CosmeticsModule extends Module {

    /**
     * The test cycle in onTick picks options[1 + ...] and so never selects index 0, which here is
     * "None"; keep "None" first in every list that the cycle uses.
     */
    public final ChoiceSetting capeStyle = addModeSetting("cape", "Cape",
            "Useless", "None", "Useless", "First Cape", "Aurora", "Lava", "Matrix", "Neon", "Warp",
            "Ocean Waves", "Thunder", "Rainbow", "Portal", "Inferno", "Crimson Cross",
            "Founder Cape", "Spring Bloom", "Grand Sage", "Starling",
            "Synthwave", "Koi Pond", "Fireflies", "Heartbeat", "Galaxy", "Flames", "Ocean", "Minimal");
    /**
     * This is not part of buildSyncJson, and neither are firstPersonParticles, the show* toggles
     * or elytraCloak.
     */
    public final BooleanSetting layeredCape = addBooleanSetting("layered_cape", "Layered Cape (bends & waves)", true);
    /**
     * Shoulder side and size are shown only when this is not "None"; all three values are synced
     * regardless of visibility.
     */
    public final ChoiceSetting shoulderStyle = addModeSetting("shoulder", "Shoulder", "None",
            "None", "Cat Plush", "Fox Plush", "Axolotl Plush", "Frog Plush", "Bee Plush",
            "Penguin Plush", "Bunny Plush", "Duck Plush", "Heart Balloon", "Mini Ghost");
    public final ChoiceSetting shoulderSide = (ChoiceSetting) addModeSetting("shoulder_side", "Shoulder Side",
            "Left", "Left", "Right").visibleWhen(() -> !shoulderStyle.isSelected("None"));
    public final SliderSetting shoulderScale = (SliderSetting) addDoubleSetting("shoulder_scale", "Shoulder Size",
            1.0, 0.6, 1.4, 0.05).visibleWhen(() -> !shoulderStyle.isSelected("None"));
    /**
     * The wing detail settings below all hide while this is "None", but buildSyncJson still writes
     * every wing value.
     */
    public final ChoiceSetting wingStyle = addModeSetting("wings", "Wings", "None", "None", "Dragon", "Angel", "Bat");
    public final ColorSetting wingColor = (ColorSetting) addColorSetting("wing_color", "Wing Color", 0xFF2F7DF6).visibleWhen(() -> !wingStyle.isSelected("None"));
    public final SliderSetting wingScale = (SliderSetting) addDoubleSetting("wing_scale", "Wing Size", 1.0, 0.4, 1.6, 0.05).visibleWhen(() -> !wingStyle.isSelected("None"));
    public final SliderSetting wingSpread = (SliderSetting) addDoubleSettingWithTooltip("wing_spread", "Wing Spread", 25.0, 0.0, 70.0, 1.0, "\u00B0").visibleWhen(() -> !wingStyle.isSelected("None"));
    public final SliderSetting wingFlap = (SliderSetting) addDoubleSettingWithTooltip("wing_flap", "Flap Strength", 12.0, 0.0, 40.0, 1.0, "\u00B0").visibleWhen(() -> !wingStyle.isSelected("None"));
    public final SliderSetting wingSpeed = (SliderSetting) addDoubleSetting("wing_speed", "Flap Speed", 1.0, 0.0, 3.0, 0.1).visibleWhen(() -> !wingStyle.isSelected("None"));
    public final BooleanSetting wingGlow = (BooleanSetting) addBooleanSetting("wing_glow", "Glowing Wings", false).visibleWhen(() -> !wingStyle.isSelected("None"));
    public final BooleanSetting wingTranslucent = (BooleanSetting) addBooleanSetting("wing_translucent", "See-through Wing Membrane", true).visibleWhen(() -> !wingStyle.isSelected("None"));
    public final ChoiceSetting hatStyle = addModeSetting("hat", "Hat", "None",
            "None", "Top Hat", "Crown", "Halo", "Cap", "Beanie", "Wizard Hat", "Cowboy Hat", "Party Hat",
            "Viking Helmet", "Headphones", "Horns", "Cat Ears");
    public final ChoiceSetting faceStyle = addModeSetting("face", "Face", "None",
            "None", "Sunglasses", "Nerd Glasses", "Shutter Shades", "Mask", "Mustache");
    public final ColorSetting hatColor = (ColorSetting) addColorSetting("hat_color", "Hat Color", 0xFF2F7DF6).visibleWhen(() -> !hatStyle.isSelected("None"));
    public final BooleanSetting hatAccentOn = (BooleanSetting) addBooleanSetting("hat_accent_on", "Recolor Hat Details", false).visibleWhen(() -> !hatStyle.isSelected("None"));
    /**
     * Visible only when a hat is chosen and hatAccentOn is enabled; while hatAccentOn is off,
     * buildSyncJson sends 0 instead of this color.
     */
    public final ColorSetting hatAccent = (ColorSetting) addColorSetting("hat_accent", "Hat Detail Color", 0xFFF2C230)
            .visibleWhen(() -> !hatStyle.isSelected("None") && hatAccentOn.isEnabled());
    public final SliderSetting hatScale = (SliderSetting) addDoubleSetting("hat_scale", "Hat Size", 1.0, 0.6, 1.6, 0.05).visibleWhen(() -> !hatStyle.isSelected("None"));
    public final ColorSetting faceColor = (ColorSetting) addColorSetting("face_color", "Glasses / Mask Color", 0xFF2F7DF6).visibleWhen(() -> !faceStyle.isSelected("None"));
    public final ChoiceSetting auraStyle = addModeSetting("aura", "Aura", "None",
            "None", "Blue Sparks", "Hearts", "Notes", "Enchant", "Flame Ring",
            "Soul Fire", "Snow", "Cherry Blossom", "Galaxy", "Rainbow Helix",
            "Color Helix", "Glow Halo", "Lightning", "Fireflies", "Ender", "Totem");
    /**
     * Shown only for "Color Helix", "Glow Halo" and "Galaxy", yet it is synced for every aura
     * style.
     */
    public final ColorSetting auraColor = (ColorSetting) addColorSetting("aura_color", "Aura Color", 0xFF22D3EE).visibleWhen(
            () -> auraStyle.isSelected("Color Helix") || auraStyle.isSelected("Glow Halo") || auraStyle.isSelected("Galaxy"));
    public final SliderSetting auraDensity = (SliderSetting) addDoubleSetting("aura_density", "Aura Density", 1.0, 0.25, 3.0, 0.05).visibleWhen(() -> !auraStyle.isSelected("None"));
    public final ChoiceSetting backStyle = addModeSetting("back", "Back", "None", "None", "Sword", "Shield");
    public final SliderSetting backScale = (SliderSetting) addDoubleSetting("back_scale", "Back Item Size", 1.0, 0.4, 1.4, 0.05).visibleWhen(() -> !backStyle.isSelected("None"));
    public final BooleanSetting bandana = addBooleanSetting("bandana", "Bandana", false);
    public final ColorSetting bandanaColor = (ColorSetting) addColorSetting("bandana_color", "Bandana Color", 0xFF2F7DF6).visibleWhen(bandana::isEnabled);
    public final BooleanSetting firstPersonParticles = addBooleanSetting("first_person", "Show Particles in First Person", false);
    public final BooleanSetting showOthers = addBooleanSetting("others", "Show Cosmetics of other Useless Players", true);
    public final BooleanSetting showCapes = addBooleanSetting("show_capes", "Show Cloaks", true);
    public final BooleanSetting showWings = addBooleanSetting("show_wings", "Show Wings", true);
    public final BooleanSetting showHats = addBooleanSetting("show_hats", "Show Hats", true);
    public final BooleanSetting showBack = addBooleanSetting("show_back", "Show Back", true);
    public final BooleanSetting showShoulder = addBooleanSetting("show_shoulder", "Show Shoulder Plushies", true);
    public final BooleanSetting showAuras = addBooleanSetting("show_auras", "Show Auras", true);
    public final BooleanSetting elytraCloak = addBooleanSetting("elytra_cloak", "Cloak Texture on Elytra", true);
    /**
     * Increments only on ticks where both field_1724 and field_1687 are non-null; it sets the
     * test-cycle period (every 60 ticks) and the phase passed to ParticleEffects.
     */
    private int tickCounter;
    /**
     * Read once when the class loads; any value of the property, including an empty one, turns
     * test mode on, and the value "back" also selects which class_5498 constant onTick forces.
     */
    private static final boolean cosmeticTest = System.getProperty("uselessclient.cosmeticTest") != null;

    /**
     * Builds a JSON snapshot of the current cosmetic settings; empty when the
     * module is missing or inactive.
     */
    public static JsonObject buildSyncJson() {
        CosmeticsModule module = ModuleManager.getModule(CosmeticsModule.class);
        JsonObject json = new JsonObject();
        // Returns an empty object, never null, when the module is missing or inactive, so callers
        // get no keys at all rather than default values.
        if (module == null || !module.isActive()) return json;

        // The JSON keys are the sync names and do not all match the field names; for example,
        // wingTranslucent is sent as "wingTrans".
        json.addProperty("cape", module.capeStyle.getValue());
        json.addProperty("wings", module.wingStyle.getValue());
        json.addProperty("wingColor", module.wingColor.getColor());
        json.addProperty("wingScale", module.wingScale.getValue());
        json.addProperty("wingSpread", module.wingSpread.getValue());
        json.addProperty("wingFlap", module.wingFlap.getValue());
        json.addProperty("wingSpeed", module.wingSpeed.getValue());
        json.addProperty("wingGlow", module.wingGlow.isEnabled());
        json.addProperty("wingTrans", module.wingTranslucent.isEnabled());
        json.addProperty("hat", module.hatStyle.getValue());
        json.addProperty("face", module.faceStyle.getValue());
        json.addProperty("hatColor", module.hatColor.getColor());
        json.addProperty("aura", module.auraStyle.getValue());
        json.addProperty("back", module.backStyle.getValue());
        json.addProperty("bandana", module.bandana.isEnabled());
        json.addProperty("bandanaColor", module.bandanaColor.getColor());
        json.addProperty("auraColor", module.auraColor.getColor());
        json.addProperty("faceColor", module.faceColor.getColor());
        // When recoloring is off, 0 is sent in place of the accent color.
        json.addProperty("hatAccent", module.hatAccentOn.isEnabled() ? module.hatAccent.getColor() : 0);
        json.addProperty("hatScale", module.hatScale.getValue());
        json.addProperty("auraDensity", module.auraDensity.getValue());
        json.addProperty("backScale", module.backScale.getValue());
        json.addProperty("shoulder", module.shoulderStyle.getValue());
        json.addProperty("shoulderSide", module.shoulderSide.getValue());
        json.addProperty("shoulderScale", module.shoulderScale.getValue());
        return json;
    }

    public CosmeticsModule() {
        super("cosmetics", "Cosmetics", "Capes, wings, hats and more", () -> class_1802.field_8833);
    }

    @Override
    public boolean isDefaultEnabled() {
        return true;
    }

    @Override
    public void onTick() {
        // Nothing runs, and the counter does not advance, until both field_1724 and field_1687
        // exist.
        if (client.field_1724 == null || client.field_1687 == null) return;
        tickCounter++;
        // In test mode this runs on every tick, so method_31043 is forced back to the chosen
        // constant even if it is changed elsewhere.
        if (cosmeticTest) client.field_1690.method_31043("back".equals(System.getProperty("uselessclient.cosmeticTest"))
                ? class_5498.field_26665
                : class_5498.field_26666);
        if (cosmeticTest && tickCounter % 60 == 0) {
            // At tick 60 the cycle is 1; at tick 120 it is 2, and so on.
            int cycle = tickCounter / 60;
            // The index 1 + cycle % (length - 1) stays in 1..length-1. With a length of 13, cycle
            // 12 gives 1 + 0 = 1 and cycle 13 gives 2, so every non-first option recurs in order.
            hatStyle.setValue(hatStyle.options[1 + cycle % (hatStyle.options.length - 1)]);
            faceStyle.setValue(faceStyle.options[1 + cycle % (faceStyle.options.length - 1)]);
            capeStyle.setValue(capeStyle.options[1 + cycle % (capeStyle.options.length - 1)]);
            // Wings rotate through a fixed three-name list rather than wingStyle.options, so cycle
            // 4 gives index 1, "Angel".
            wingStyle.setValue(new String[]{"Dragon", "Angel", "Bat"}[cycle % 3]);
            UselessClient.LOGGER.info("Cosmetic test: hat={} face={} cape={}", hatStyle.getValue(), faceStyle.getValue(), capeStyle.getValue());
        }
        PerformanceModule performance = ModuleManager.getModule(PerformanceModule.class);
        // If PerformanceModule is not registered, particles are spawned; otherwise its
        // shouldShowAuraParticles decides, and a false result skips every player for this tick.
        if (performance != null && !performance.shouldShowAuraParticles()) return;
        for (var player : client.field_1687.method_18456()) {
            // Players for whom method_5767 holds, or whose method_5739 value against field_1724
            // exceeds 48, get no particles.
            if (player.method_5767() || player.method_5739(client.field_1724) > 48.0F) continue;
            CosmeticProfile profile = CosmeticProfile.forPlayer(player.method_5667());
            // The aura comes from the player's CosmeticProfile, not from this module's auraStyle,
            // so this loop also covers other players; a missing profile or "None" skips the
            // player.
            if (profile == null || profile.aura().equals("None")) continue;
            // This skips only the player's own aura while method_31044().method_31034() holds and
            // firstPersonParticles is off.
            if (player == client.field_1724 && client.field_1690.method_31044().method_31034() && !firstPersonParticles.isEnabled()) continue;
            // Density comes from the profile's accent settings, so each player's own density is
            // used, not the local slider.
            float density = profile.accentSettings().auraDensity();
            // the fractional part of the density is applied as a chance for one extra burst
            int burst = (int) density + (client.field_1687.field_9229.method_43057() < density - (int) density ? 1 : 0);
            // With density 1.3, burst is 1, plus one more when method_43057 returns below 0.3;
            // with density 3.0 it is always 3.
            for (int i = 0; i < burst; i++) {
                // Each extra burst gets a phase 5 ticks further on. The last argument is true only
                // for the local player while method_31044().method_31034() holds.
                ParticleEffects.spawnEffect(client.field_1687, player, profile.aura(), profile.auraColor(),
                        tickCounter + i * 5, player == client.field_1724 && client.field_1690.method_31044().method_31034());
            }
        }
    }
}
