/*
 * Plays the effect lists of running emotes on the client. Each updateEffects call walks every
 * emote state, fires one-shot effects whose time was crossed since the previous call, and spawns
 * aura particles while progress is inside their window. lastProgress keeps each player's progress
 * from the previous call to detect those crossings. Triggered bursts and shakes raise
 * shakeStrength, which decays on each update and drives getShakeOffset. The JSON readers fall back
 * to defaults instead of throwing.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5743;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_9381;

public final class HitEffects {

    /**
     * Upper bound on effects per animation, enforced by Animation.parse.
     */
    public static final int MAX_EFFECTS = 32;
    public static final String[] EFFECT_TYPES = {"explode", "sonic_boom", "thunder", "beacon", "blaze", "wind"};
    /**
     * Progress seen at the previous update, keyed by player UUID; entries for players whose emote
     * ended are removed on each update.
     */
    private static final Map<UUID, Float> lastProgress = new ConcurrentHashMap<>();
    /**
     * Shared shake amount: updateShake raises it to the strongest nearby trigger, and each update
     * multiplies it by 0.82.
     */
    private static float shakeStrength;

    private HitEffects() {
    }

    static int parseColor(JsonObject json, String key, int fallback) {
        try {
            // Accepts hex with or without '#' and keeps the low 24 bits, so "#FF8800" gives
            // 0xFF8800; text that is not hex returns the fallback.
            return json.has(key) ? Integer.parseInt(json.get(key).getAsString().replace("#", ""), 16) & 0xFFFFFF
                    : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    static float readClampedFloat(JsonObject json, String key, float fallback, float min, float max) {
        float value;
        try {
            value = json.has(key) ? json.get(key).getAsFloat() : fallback;
        } catch (RuntimeException ignored) {
            value = fallback;
        }
        // NaN and infinities return the fallback rather than a clamped bound, and the fallback
        // itself is not clamped.
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }

    static float readFloat(JsonObject json, String key, float fallback) {
        return readClampedFloat(json, key, fallback, -100000f, 100000f);
    }

    /**
     * A valid effect needs a string type and a finite numeric t; a missing key makes get return
     * null, and the resulting exception counts as invalid.
     */
    static boolean isValidEffect(JsonObject json) {
        try {
            return json.get("type").isJsonPrimitive() && json.get("type").getAsJsonPrimitive().isString()
                    && json.get("t").isJsonPrimitive() && Float.isFinite(json.get("t").getAsFloat());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    static void updateEffects(Map<UUID, EmoteManager.EmoteState> states) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        // With no level or local player nothing can be placed, and clearing progress makes every
        // effect start fresh afterwards.
        if (level == null || client.field_1724 == null) {
            lastProgress.clear();
            return;
        }

        // Removing finished emotes means a restarted emote has no previous progress and takes the
        // first-update path below.
        lastProgress.keySet().removeIf(id -> !states.containsKey(id));
        for (Map.Entry<UUID, EmoteManager.EmoteState> entry : states.entrySet()) {
            EmoteManager.EmoteState state = entry.getValue();
            Animation animation = state.getEmote();
            if (animation.effects.isEmpty()) {
                continue;
            }
            class_1657 player = level.method_18470(entry.getKey());
            // Players more than 64 away from the local player are skipped, and their progress is
            // not recorded.
            if (player == null || player.method_5739(client.field_1724) > 64f) {
                continue;
            }
            float elapsed = state.elapsedTicks();
            // Looping emotes wrap elapsed ticks into 0..length, while one-shot emotes stop at
            // length: with length 40, elapsed 50 reads 40 once, and 90 reads 10 on a loop.
            float progress = animation.loop ? elapsed % animation.length : Math.min(elapsed, animation.length);
            Float previous = lastProgress.put(entry.getKey(), progress);
            for (JsonObject effect : animation.effects) {
                String type = effect.get("type").getAsString();
                float time = readFloat(effect, "t", 0f);
                if (type.equals("aura")) {
                    float until = readFloat(effect, "until", animation.length);
                    if (progress >= time && progress < until) {
                        // Auras run on every update from t until "until", which defaults to the
                        // animation length, instead of firing once.
                        spawnAuraParticles(level, player, effect, (int) elapsed);
                    }
                    continue;
                }
                // On the first update, only effects at most 1.5 ticks behind progress fire. After
                // that, an effect fires when t lies in (previous, progress]. If progress went
                // backwards the loop wrapped, so t above previous or t at or below progress fires;
                // for example, previous 38 and progress 2 fire both t = 39 and t = 1.
                boolean fire = previous == null
                        ? progress >= time && progress - time < 1.5f
                        : previous <= progress ? previous < time && time <= progress
                        : time > previous || time <= progress;
                if (fire) {
                    spawnTriggeredEffect(level, player, effect, type, client);
                }
            }
        }
        // A shake of 1.0 falls below the 0.02 cutoff in getShakeOffset after about 20 updates.
        shakeStrength *= 0.82f;
    }

    private static void spawnAuraParticles(class_638 level, class_1657 player, JsonObject effect, int tick) {
        class_310 client = class_310.method_1551();
        if (player == client.field_1724 && client.field_1690.method_31044().method_31034()) {
            return;
        }
        class_5819 random = level.field_9229;
        int mainColor = parseColor(effect, "color", 0xFF2020);
        int secondColor = parseColor(effect, "color2", 0xFF9A1F);
        float power = readClampedFloat(effect, "power", 1f, 0f, 4f);
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        // Particle count scales with power: power 1 gives 16 bursts, and power 4 reaches the cap
        // of 64.
        int bursts = Math.min(64, Math.round(16 * power));
        for (int i = 0; i < bursts; i++) {
            double angle = random.method_43058() * Math.PI * 2;
            double radius = 0.38 + random.method_43058() * 0.22;
            double height = Math.pow(random.method_43058(), 1.6) * 2.1;
            float scale = 0.45f + random.method_43057() * 0.55f * power;
            class_2394 particle = new class_5743(random.method_43056() ? mainColor : secondColor,
                    random.method_43057() < 0.25f ? 0xFFF4C0 : mainColor, Math.min(4f, scale));
            level.method_8406(particle, x + Math.cos(angle) * radius, y + height, z + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.15, 1.4 + random.method_43058() * 1.2, Math.sin(angle) * 0.15);
        }
        // The tick spaces out extra particles: one every second tick, one every fourth tick, and
        // sparks every third tick when enabled.
        if (tick % 2 == 0) {
            double angle = random.method_43058() * Math.PI * 2;
            class_2394 shine = new class_2390(0xFFE7B0, 0.9f);
            level.method_8406(shine, x + Math.cos(angle) * 0.3, y + random.method_43058() * 1.8, z + Math.sin(angle) * 0.3, 0,
                    0.8, 0);
        }
        if (tick % 4 == 0) {
            double angle = random.method_43058() * Math.PI * 2;
            level.method_8406(class_2398.field_11204, x + Math.cos(angle) * 0.6, y + 0.05, z + Math.sin(angle) * 0.6,
                    Math.cos(angle) * 0.12, 0.01, Math.sin(angle) * 0.12);
        }
        // sparks must be the JSON boolean true, so the string "true" does not enable them.
        if (effect.has("sparks") && effect.get("sparks").isJsonPrimitive()
                && effect.get("sparks").getAsJsonPrimitive().isBoolean() && effect.get("sparks").getAsBoolean()
                && tick % 3 == 0) {
            level.method_8406(class_2398.field_29644, x + (random.method_43058() - 0.5) * 1.1, y + random.method_43058() * 2.0,
                    z + (random.method_43058() - 0.5) * 1.1, 0, 0, 0);
        }
    }

    private static void spawnTriggeredEffect(class_638 level, class_1657 player, JsonObject effect, String type,
            class_310 client) {
        class_5819 random = level.field_9229;
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        int color = parseColor(effect, "color", 0xFF2020);
        float strength = readClampedFloat(effect, "strength", 1f, 0f, 3f);
        // Unknown types reach the empty default branch and do nothing.
        switch (type) {
            case "burst" -> {
                for (int i = 0; i < 48; i++) {
                    double angle = i / 48.0 * Math.PI * 2;
                    class_2394 particle = new class_2390(color, 1.4f);
                    level.method_8406(particle, x + Math.cos(angle) * 0.5, y + 0.15, z + Math.sin(angle) * 0.5,
                            Math.cos(angle) * 9.0 * strength, 0.2, Math.sin(angle) * 9.0 * strength);
                    if (i % 3 == 0) {
                        level.method_8406(class_2398.field_11204, x, y + 0.1, z, Math.cos(angle) * 0.45 * strength, 0.02,
                                Math.sin(angle) * 0.45 * strength);
                    }
                }
                level.method_8406(class_9381.method_58256(class_2398.field_17909, 0xFF000000 | color), x, y + 1.0, z, 0, 0, 0);
                level.method_8406(class_2398.field_11236, x, y + 1.0, z, 0, 0, 0);
                for (int i = 0; i < 12; i++) {
                    level.method_8406(class_2398.field_29644, x + (random.method_43058() - 0.5) * 1.6,
                            y + random.method_43058() * 2.2, z + (random.method_43058() - 0.5) * 1.6, 0, 0, 0);
                }
                // A burst also shakes at 0.8 of its strength, scaled by distance in updateShake.
                updateShake(player, client, 0.8f * strength);
            }
            case "lightning" -> {
                for (int i = 0; i < 18; i++) {
                    level.method_8406(class_2398.field_29644, x + (random.method_43058() - 0.5) * 1.3,
                            y + random.method_43058() * 2.2, z + (random.method_43058() - 0.5) * 1.3,
                            (random.method_43058() - 0.5) * 0.3, (random.method_43058() - 0.5) * 0.3,
                            (random.method_43058() - 0.5) * 0.3);
                }
                level.method_8406(class_9381.method_58256(class_2398.field_17909, -1), x, y + 1.2, z, 0, 0, 0);
            }
            case "shake" -> updateShake(player, client, strength);
            case "sound" -> {
                // A missing sound name becomes "explode", and unknown names get the same default
                // event.
                String sound = effect.has("sound") && effect.get("sound").isJsonPrimitive()
                        ? effect.get("sound").getAsString() : "explode";
                class_3414 event = switch (sound) {
                    case "sonic_boom" -> class_3417.field_38830;
                    case "thunder" -> class_3417.field_14896.comp_349();
                    case "beacon" -> class_3417.field_14891;
                    case "blaze" -> class_3417.field_14970;
                    case "wind" -> class_3417.field_49049.comp_349();
                    default -> class_3417.field_15152.comp_349();
                };
                level.method_8486(x, y + 1.0, z, event, class_3419.field_15248, readClampedFloat(effect, "volume",
                        0.6f, 0f, 1f), readClampedFloat(effect, "pitch", 1f, 0.5f, 2f), false);
            }
            default -> {
            }
        }
    }

    private static void updateShake(class_1657 player, class_310 client, float strength) {
        float distance = player.method_5739(client.field_1724);
        // Shake falls off linearly with distance and is zero from 16 on, so strength 1 at distance
        // 4 gives 0.75; taking the maximum keeps a stronger shake that is still running.
        shakeStrength = Math.max(shakeStrength, strength * Math.max(0f, 1f - distance / 16f));
    }

    public static float getShakeOffset(float delta) {
        if (shakeStrength < 0.02f) {
            return 0f;
        }
        double time = System.nanoTime() / 1.0E9;
        // Two sine waves of wall-clock time at different rates give an irregular wobble of at most
        // three times shakeStrength.
        return (float) (Math.sin(time * 61.0) * 0.6 + Math.sin(time * 37.0 + 1.3) * 0.4) * shakeStrength * 3f;
    }
}
