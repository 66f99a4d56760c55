package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10055;
import net.minecraft.class_11890;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Keeps track of which emote every player (local and remote) is playing, and applies the
 * active emote poses to the player models every frame.
 */
public final class EmoteManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path EMOTES_DIR = FabricLoader.getInstance().getConfigDir()
            .resolve("uselessclient-emotes");

    /** Ticks over which an emote fades in and out. */
    private static final float FADE_SECONDS = 4f;

    /** Dev helper: when set (comma-separated emote ids) the local player cycles through the
     *  listed emotes. */
    @Nullable
    private static final String EMOTE_TEST = System.getProperty("uselessclient.emoteTest");

    /**
     * Timing for one player's emote. startTime is a System.nanoTime() value, so it only means
     * something inside this JVM. Remote start times are rebuilt on the local clock in
     * setRemoteEmote.
     */
    record EmoteState(Animation emote, long startTime) {
        float elapsedTicks() {
            // 50,000,000 ns is 50 ms per tick, so 20 ticks per second. For example, 1.5 s since
            // start gives 30 ticks.
            return (System.nanoTime() - startTime) / 50_000_000f;
        }

        boolean isFinished() {
            // Looping emotes never finish here. They end only through stopEmote or the cleanup in
            // tick.
            return !emote.loop && elapsedTicks() > emote.length;
        }

        /** 0..1 blend weight - fades in and (for non-looping emotes) out. */
        float fadeWeight() {
            float elapsed = elapsedTicks();
            // With FADE_SECONDS = 4, an elapsed value of 2 gives a weight of 0.5, and the weight
            // is 1 from 4 onward.
            float weight = Math.min(1f, elapsed / FADE_SECONDS);
            // Fade-out mirrors the fade-in. With length 100, an elapsed value of 98 gives (100 -
            // 98) / 4 = 0.5.
            if (!emote.loop) weight = Math.min(weight, (emote.length - elapsed) / FADE_SECONDS);
            // After the end, (length - elapsed) goes negative, so the weight is clamped to 0
            // instead of inverting the pose.
            return Math.max(0f, weight);
        }

        public Animation getEmote() {
            return emote;
        }

        public long getStartTime() {
            return startTime;
        }
    }

    private static final List<Animation> builtInEmotes = new ArrayList<>();
    private static final List<Animation> customEmotes = new ArrayList<>();
    /** Active emotes keyed by player UUID (local + remote). */
    private static final Map<UUID, EmoteState> playingEmotes = new ConcurrentHashMap<>();

    /**
     * Non-null only while a camera switch made by startEmote or joinEmote is waiting to be undone.
     */
    @Nullable
    private static class_5498 savedOptions;
    /**
     * Reference values taken at start or join. tick() cancels the local emote once either one
     * drifts by more than 0.3.
     */
    private static double savedX;
    private static double savedY;
    /** The nearby player we already prompted about (rate-limits the hint). */
    @Nullable
    private static UUID lastNearbyPlayer;
    private static int nearbyPromptTicks;

    private EmoteManager() {
    }

    // ---------------------------------------------------------------------------------------
    // Emote registry
    // ---------------------------------------------------------------------------------------

    /** (Re)loads the built-in emotes from the jar and custom emotes from the config dir. */
    public static void loadEmotes() {
        builtInEmotes.clear();
        // A missing resource makes requireNonNull throw. That is caught below, logged, and leaves
        // builtInEmotes empty.
        try (InputStream in = EmoteManager.class.getResourceAsStream("/assets/uselessclient/emotes.json")) {
            JsonArray poses = new Gson().fromJson(new InputStreamReader(Objects.requireNonNull(in),
                    StandardCharsets.UTF_8), JsonArray.class);
            // One malformed entry ends the loop, and the entries parsed before it stay in the
            // list. Custom files, in contrast, are caught one by one.
            for (JsonElement e : poses) {
                builtInEmotes.add(Animation.parse(e.getAsJsonObject(), false));
            }
        } catch (IOException | RuntimeException e) {
            UselessClient.LOGGER.error("emotes.json missing", e);
        }

        customEmotes.clear();
        if (Files.isDirectory(EMOTES_DIR)) {
            try (Stream<Path> files = Files.list(EMOTES_DIR)) {
                // music.json lives in the same folder but is not an emote, so it is skipped.
                files.filter(p -> p.toString().endsWith(".json")
                                && !p.getFileName().toString().equals("music.json"))
                        .sorted()
                        .forEach(p -> {
                            try {
                                JsonObject obj = GSON.fromJson(Files.readString(p, StandardCharsets.UTF_8), JsonObject.class);
                                customEmotes.add(Animation.parse(obj, true));
                            } catch (IOException | RuntimeException e) {
                                UselessClient.LOGGER.warn("Bad emote file {}", p, e);
                            }
                        });
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the live list, not a copy, so it reflects later loads, saves and deletes.
     */
    public static List<Animation> getBuiltInEmotes() {
        return builtInEmotes;
    }

    public static List<Animation> getCustomEmotes() {
        return customEmotes;
    }

    public static List<Animation> getAllEmotes() {
        // A fresh list on each call. Built-ins come first, so findEmote prefers a built-in when
        // ids clash.
        List<Animation> all = new ArrayList<>(builtInEmotes);
        all.addAll(customEmotes);
        return all;
    }

    @Nullable
    public static Animation findEmote(String id) {
        for (Animation emote : getAllEmotes()) {
            if (emote.id.equals(id)) return emote;
        }
        return null;
    }

    /** Creates a unique id for a new custom emote. */
    public static String newEmoteId() {
        // The mask keeps the low 40 bits, so the suffix has at most 10 hex digits, for example
        // "c_3fa09b12c4". Leading zeros are dropped.
        return "c_" + Long.toHexString(new Random().nextLong() & 0xffffffffffL);
    }

    public static void saveEmote(Animation emote) {
        try {
            // The file is written with pretty printing. The in-memory list below is updated even
            // if the write fails.
            Files.createDirectories(EMOTES_DIR);
            Files.writeString(EMOTES_DIR.resolve(emote.id + ".json"), GSON.toJson(emote.toJson()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            UselessClient.LOGGER.error("Could not save emote", e);
        }
        // Removing by id before adding keeps one entry per id and moves the saved emote to the
        // end.
        customEmotes.removeIf(e -> e.id.equals(emote.id));
        customEmotes.add(emote);
    }

    public static void deleteEmote(Animation emote) {
        // The emote leaves the list even if deleting the file fails.
        customEmotes.removeIf(e -> e.id.equals(emote.id));
        try {
            Files.deleteIfExists(EMOTES_DIR.resolve(emote.id + ".json"));
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sharing - emote codes (import/export)
    // ---------------------------------------------------------------------------------------

    public static final String EMOTE_PREFIX = "UEMOTE1:";

    /** Encodes an emote as a share-code string (gzip + base64). */
    public static String encodeEmote(Animation emote) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            // The gzip stream is closed before raw is read, because closing writes the gzip
            // trailer. Reading earlier would give an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(raw)) {
                gzip.write(emote.toJson().toString().getBytes(StandardCharsets.UTF_8));
            }
            return EMOTE_PREFIX + Base64.getEncoder().encodeToString(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decodes a share-code into a custom emote (new id), or null when invalid. */
    @Nullable
    public static Animation decodeEmote(String code) {
        code = code.trim();
        if (!code.startsWith(EMOTE_PREFIX)) return null;
        try {
            // Bad Base64 throws IllegalArgumentException, which the catch below turns into null.
            byte[] data = Base64.getDecoder().decode(code.substring(EMOTE_PREFIX.length()));
            try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
                // Decompressed text is capped at 1 << 20 = 1,048,576 bytes. Anything longer is cut
                // off before parsing.
                String json = new String(gzip.readNBytes(1 << 20), StandardCharsets.UTF_8);
                Animation emote = Animation.parse(GSON.fromJson(json, JsonObject.class), true);
                // The decoded emote always gets a freshly generated id instead of the one in the
                // code.
                return emote.copyWithId(newEmoteId(), emote.name);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Playing emotes
    // ---------------------------------------------------------------------------------------

    /** The enabled Emotes module, or null. */
    @Nullable
    private static EmotesModule getActiveConfig() {
        EmotesModule config = ModuleManager.getModule(EmotesModule.class);
        return config != null && config.isEnabled() ? config : null;
    }

    private static UUID getLocalUuid() {
        return class_310.method_1551().method_1548().method_44717();
    }

    /** Whether the local player is currently emoting. */
    public static boolean isPlayingEmote() {
        return playingEmotes.containsKey(getLocalUuid());
    }

    @Nullable
    public static Animation getCurrentEmote() {
        EmoteState state = playingEmotes.get(getLocalUuid());
        return state == null ? null : state.emote;
    }

    /** Starts playing the given emote on the local player and syncs it to nearby users. */
    public static void startEmote(Animation emote) {
        class_310 client = class_310.method_1551();
        EmotesModule config = getActiveConfig();
        if (config == null || client.field_1724 == null) return;

        playingEmotes.put(getLocalUuid(), new EmoteState(emote, System.nanoTime()));
        // savedX and savedY are the baseline for the movement check in tick().
        savedX = client.field_1724.method_23317();
        savedY = client.field_1724.method_23321();
        // Switch from first person to third person while the emote plays.
        if (config.thirdPerson.getValue2() && client.field_1690.method_31044().method_31034()) {
            // Saved only when the camera is actually switched, so restoreOptions does nothing
            // otherwise.
            savedOptions = client.field_1690.method_31044();
            client.field_1690.method_31043(class_5498.field_26666);
        }
        // Peers beyond 96 blocks or past the first 64 players are not told.
        NetworkSync.sendEmote(emote.id, buildEmotePayload(emote), nearbyPlayerIds());
    }

    /** The payload sent with an emote: the animation plus its music, if any. Built-in emotes
     *  without own music are sent as a bare id (null payload). */
    @Nullable
    private static JsonObject buildEmotePayload(Animation emote) {
        JsonObject music = EmoteMusic.resolveMusic(emote);
        // A null result tells receivers to look the id up among their own built-ins (see
        // setRemoteEmote).
        if (emote.custom || music != null) {
            JsonObject payload = emote.toJson();
            if (music != null) payload.add("music", music.deepCopy());
            return payload;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Joining remote emotes
    // ---------------------------------------------------------------------------------------

    /** The nearby player (within 8 blocks) currently playing an emote, if any. */
    @Nullable
    public static class_1657 findNearbyPlayer() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return null;
        // Prefer the player you are actually looking at.
        if (client.field_1692 instanceof class_1657 looked && looked != client.field_1724
                && playingEmotes.containsKey(looked.method_5667())
                && looked.method_5739(client.field_1724) < 8f) {
            return looked;
        }
        class_1657 nearest = null;
        // The comparison is strict, so a player exactly 8 blocks away is not found.
        double best = 8.0;
        for (class_1657 p : client.field_1687.method_18456()) {
            if (p == client.field_1724 || !playingEmotes.containsKey(p.method_5667())) continue;
            double distance = p.method_5739(client.field_1724);
            if (distance < best) {
                best = distance;
                nearest = p;
            }
        }
        return nearest;
    }

    /**
     * Joins the nearby player's emote: starts the same animation at their current phase and
     * syncs it to nearby players. @return whether a join happened.
     */
    public static boolean joinEmote(class_1657 player) {
        class_310 client = class_310.method_1551();
        EmoteState theirs = playingEmotes.get(player.method_5667());
        EmotesModule config = getActiveConfig();
        if (theirs == null || config == null || client.field_1724 == null || theirs.isFinished()) {
            return false;
        }
        // Continue at their current phase.
        playingEmotes.put(getLocalUuid(), new EmoteState(theirs.emote, theirs.startTime));
        savedX = client.field_1724.method_23317();
        savedY = client.field_1724.method_23321();
        if (config.thirdPerson.getValue2() && client.field_1690.method_31044().method_31034()) {
            savedOptions = client.field_1690.method_31044();
            client.field_1690.method_31043(class_5498.field_26666);
        }
        // Unlike startEmote, a payload is always sent here, even for built-ins, because "at" has
        // to travel in it.
        JsonObject payload = theirs.emote.toJson();
        // Send along the emote's music, if any.
        JsonObject music = EmoteMusic.resolveMusic(theirs.emote);
        if (music != null) payload.add("music", music.deepCopy());
        // "at" lets receivers fast-forward to the same phase instead of starting from zero.
        payload.addProperty("at", theirs.elapsedTicks());
        NetworkSync.sendEmote(theirs.emote.id, payload, nearbyPlayerIds());
        return true;
    }

    public static void stopEmote() {
        // The stop message is sent only if the local player was actually emoting. The camera is
        // restored either way.
        if (playingEmotes.remove(getLocalUuid()) != null) {
            NetworkSync.sendEmote(null, null, nearbyPlayerIds());
        }
        restoreOptions();
    }

    private static void restoreOptions() {
        if (savedOptions != null) {
            class_310.method_1551().field_1690.method_31043(savedOptions);
            savedOptions = null;
        }
    }

    private static List<UUID> nearbyPlayerIds() {
        class_310 client = class_310.method_1551();
        List<UUID> ids = new ArrayList<>();
        if (client.field_1687 == null || client.field_1724 == null) return ids;
        for (class_1657 player : client.field_1687.method_18456()) {
            // At most 64 ids within 96 blocks, taken in world list order.
            if (player != client.field_1724 && player.method_5739(client.field_1724) < 96f
                    && ids.size() < 64) {
                ids.add(player.method_5667());
            }
        }
        return ids;
    }

    /** Applies an emote state received over the Network for another player. */
    public static void setRemoteEmote(UUID playerId, @Nullable String emoteId,
                                      @Nullable JsonObject payload) {
        if (emoteId == null) {
            // A null id means the sender stopped, so the entry is dropped.
            playingEmotes.remove(playerId);
            return;
        }
        Animation emote = null;
        if (payload != null) {
            // The emote and its music travel in the payload.
            try {
                // If the payload fails to parse, emote stays null and any previous state for this
                // player is kept.
                emote = Animation.parse(payload, true);
            } catch (RuntimeException ignored) {
            }
        } else {
            // An unknown built-in id is also ignored, again keeping the previous state.
            emote = builtInEmotes.stream().filter(e -> e.id.equals(emoteId)).findFirst().orElse(null);
        }
        if (emote != null) {
            // Join payloads carry 'at' (the phase in 20Hz ticks) to sync fast-forward.
            long startTime = System.nanoTime();
            if (payload != null && payload.has("at")) {
                // "at" is clamped to 0..24000 ticks, which is 20 minutes at 20 ticks per second.
                float at = Math.max(0f, Math.min(24000f, payload.get("at").getAsFloat()));
                // Backdating the start makes elapsedTicks begin at "at". For example, at = 40
                // moves it 2,000,000,000 ns (2 s) earlier.
                startTime -= (long) (at * 50_000_000L);
            }
            playingEmotes.put(playerId, new EmoteState(emote, startTime));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Tick: timeout, cancel triggers, join prompt
    // ---------------------------------------------------------------------------------------

    /** Called every client tick. */
    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            // Without a world or player, every state, the camera switch and all music are dropped
            // at once.
            playingEmotes.clear();
            restoreOptions();
            EmoteMusic.stopAllPlayback();
            return;
        }

        EmoteState local = playingEmotes.get(getLocalUuid());

        if (EMOTE_TEST != null) {
            // Dev automation: cycle through the listed emotes.
            String[] list = EMOTE_TEST.split(",");
            if (client.field_1724.field_6012 > 60) {
                // Each id holds its slot for 120 counts after the first 60. With "a,b", a value of
                // 200 gives (140 / 120) % 2 = 1, which is "b".
                int slot = ((client.field_1724.field_6012 - 60) / 120) % list.length;
                Animation testEmote = findEmote(list[slot]);
                // The emote is restarted when the slot changes or the current one finished, so
                // short emotes replay within their slot.
                if (testEmote != null && (local == null || local.emote != testEmote || local.isFinished())) {
                    UselessClient.LOGGER.info("Emote test: {}", testEmote.id);
                    startEmote(testEmote);
                }
            }
            // Music ticks too.
            EmoteMusic.updatePlayback(playingEmotes, getLocalUuid());
            // The early return skips the cancel checks, the join prompt and the remote cleanup
            // below.
            broadcastEmotes();
            return;
        }

        if (local != null) {
            // Finished, movement/control keys, moved away or dead -> cancel.
            class_315 options = client.field_1690;
            boolean keyPressed = options.field_1894.method_1434() || options.field_1881.method_1434()
                    || options.field_1913.method_1434() || options.field_1849.method_1434()
                    || options.field_1903.method_1434() || options.field_1886.method_1434()
                    || options.field_1904.method_1434() || options.field_1832.method_1434();
            boolean moved = Math.abs(client.field_1724.method_23317() - savedX) > 0.3
                    || Math.abs(client.field_1724.method_23321() - savedY) > 0.3;
            if (local.isFinished() || keyPressed || moved || client.field_1724.method_29504()) {
                // stopEmote also notifies nearby players and restores the camera.
                stopEmote();
            }
        } else {
            restoreOptions();
            updatePrompt(client);
        }

        // Cleanup: remove finished states, players who left and players who move.
        playingEmotes.entrySet().removeIf(entry -> {
            // The local entry is left to the checks above, so it always ends through stopEmote and
            // its stop message.
            if (entry.getKey().equals(getLocalUuid())) return false;
            class_1657 player = client.field_1687.method_18470(entry.getKey());
            // Remote entries are also dropped when their player is no longer found in the world or
            // moves by more than 0.01.
            return entry.getValue().isFinished() || player == null
                    || player.method_18798().method_37268() > 0.01;
        });

        EmoteMusic.updatePlayback(playingEmotes, getLocalUuid());
        broadcastEmotes();
    }

    /** Passes the active emotes to HitEffects when the emote effects option is on. */
    private static void broadcastEmotes() {
        EmotesModule config = getActiveConfig();
        if (config != null && config.emoteEffects.getValue2()) {
            HitEffects.updateEffects(playingEmotes);
        }
    }

    /** Shows the "Press <key> to join <player>'s emote" action-bar hint. */
    private static void updatePrompt(class_310 client) {
        EmotesModule config = getActiveConfig();
        // nearby is non-null only when config is, so config is safe to use further down.
        class_1657 nearby = config == null || !config.joinHint.getValue2()
                ? null : findNearbyPlayer();
        if (nearby == null) {
            lastNearbyPlayer = null;
            return;
        }
        // Re-show only when the player changes or periodically (rate-limit).
        if (!nearby.method_5667().equals(lastNearbyPlayer) || ++nearbyPromptTicks >= 40) {
            lastNearbyPlayer = nearby.method_5667();
            nearbyPromptTicks = 0;
            EmoteState state = playingEmotes.get(nearby.method_5667());
            client.field_1705.method_1758(class_2561.method_43470("Press "
                    + config.joinKey.getKeyName() + " to join " + nearby.method_5477().getString()
                    + "'s " + (state != null ? state.emote.name : "emote")), false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Rendering integration
    // ---------------------------------------------------------------------------------------

    /** Stores the player's active emote, time and weight on the render state. */
    public static void applyPlayerPose(class_11890 renderState, class_10055 entityState) {
        EmoteHolder holder = (EmoteHolder) entityState;
        class_310 client = class_310.method_1551();
        EmotesModule config = getActiveConfig();
        EmoteState state = null;
        if (config != null && (Object) renderState instanceof class_1657 player
                && (player == client.field_1724 || config.showOthers.getValue2())) {
            state = playingEmotes.get(player.method_5667());
        }
        // The holder is always written, null included, so no earlier emote stays on it.
        if (state == null) {
            holder.useless$setEmote(null, 0f, 0f);
        } else {
            holder.useless$setEmote(state.emote, state.elapsedTicks(), state.fadeWeight());
        }
    }

    /**
     * Blends the player model's bone angles toward the emote's animation values, weighted by
     * the fade.
     */
    public static void applyModelPose(class_591 model, class_10055 entityState) {
        EmoteHolder holder = (EmoteHolder) entityState;
        Animation emote = holder.useless$emote();
        // Bones without a track (sample returns null) keep their vanilla angles.
        if (emote == null) return;

        float time = holder.useless$time();
        float weight = holder.useless$weight();
        applyBonePose(model.field_3398, emote.sample("head", time), weight);
        applyBonePose(model.field_3391, emote.sample("body", time), weight);
        applyBonePose(model.field_3401, emote.sample("rightArm", time), weight);
        applyBonePose(model.field_27433, emote.sample("leftArm", time), weight);
        applyBonePose(model.field_3392, emote.sample("rightLeg", time), weight);
        applyBonePose(model.field_3397, emote.sample("leftLeg", time), weight);
    }

    private static void applyBonePose(class_630 bone, float @Nullable [] rotation, float weight) {
        if (rotation == null) return;
        float degToRad = (float) (Math.PI / 180.0);
        // Linear blend from the current angle to the target. For example, 0 rad toward 90° (1.571
        // rad) at weight 0.5 gives 0.785 rad. Weight 0 leaves the bone unchanged.
        bone.field_3654 += (rotation[0] * degToRad - bone.field_3654) * weight;
        bone.field_3675 += (rotation[1] * degToRad - bone.field_3675) * weight;
        bone.field_3674 += (rotation[2] * degToRad - bone.field_3674) * weight;
    }

    /** Applies a bending/jumping motion to the entire player (pose stack). */
    public static void applyRootPose(class_10055 entityState, class_4587 poseStack) {
        EmoteHolder holder = (EmoteHolder) entityState;
        Animation emote = holder.useless$emote();
        if (emote == null) return;
        float[] root = emote.sample("root", holder.useless$time());
        if (root == null) return;

        // How strongly the emote takes over the body (0..1), same as for the model bones.
        float weight = holder.useless$weight();
        // root[0]: rise in pixels (1 model pixel = 1/16 block), root[1] and root[2]: rotations
        // in degrees.
        poseStack.method_46416(0f, root[0] / 16f * weight, 0f);
        // The second rotation pivots 0.75 blocks above the root.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-root[1] * weight));
        // Up, rotate, then back down makes the second rotation turn about a point 0.75 blocks up.
        // The first rotation stays outside this pair, so it keeps the root as its pivot.
        poseStack.method_46416(0f, 0.75f, 0f);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(-root[2] * weight));
        poseStack.method_46416(0f, -0.75f, 0f);
    }
}
