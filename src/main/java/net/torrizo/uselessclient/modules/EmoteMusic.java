package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;
import org.lwjgl.PointerBuffer;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Per-emote music. Songs are Vorbis .ogg files stored as
 * {@code config/uselessclient-emotes/music/<sha1>.ogg}. Built-in emotes carry their music
 * themselves (bundled files come from <code>/assets/uselessclient/emote_music</code>),
 * custom emotes are mapped to theirs through <code>music.json</code>.
 *
 * Only Vorbis is decoded (stb_vorbis via LWJGL); other formats are converted with ffmpeg
 * when it is installed. Playback streams the decoded PCM to a {@link SourceDataLine} on
 * one thread per playing player, with gain = volume x player volumes x linear distance
 * falloff. Songs that other players lack are sent to them as base64 chunks.
 */
public final class EmoteMusic {
    private EmoteMusic() {}

    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private static final Path emoteDir = FabricLoader.getInstance().getConfigDir().resolve("uselessclient-emotes");
    private static final Path musicDir = emoteDir.resolve("music");
    private static final Path musicIndexFile = emoteDir.resolve("music.json");

    /** Largest song file that is imported, sent or accepted. */
    public static final int MAX_SONG_BYTES = 1_500_000;
    private static final int CHUNK_BYTES = 48_000;      // 64 000 chars of base64 per payload
    private static final float MAX_DISTANCE = 32f;      // blocks; volume 0 past it

    /** Test switch: songs are decoded and paced but never sent to the speakers.
     * Enable with {@code -Duselessclient.voiceTest=true}. */
    static final boolean VOICE_TEST = Boolean.getBoolean("uselessclient.voiceTest");

    /** Music of custom emotes by emote id; an entry with "none" removes the emote's own music. */
    private static final Map<String, JsonObject> musicByEmote = new ConcurrentHashMap<>();
    private static boolean indexLoaded;

    private static void loadMusicIndex() {
        if (indexLoaded) return;
        // Set before reading, so a missing or unreadable file is not retried; the index then
        // starts empty and the next save replaces the file.
        indexLoaded = true;
        try {
            if (Files.exists(musicIndexFile)) {
                // An empty file yields null here, and malformed JSON throws; both end as
                // RuntimeExceptions caught below.
                var root = gson.fromJson(Files.readString(musicIndexFile, StandardCharsets.UTF_8), JsonObject.class);
                for (var entry : root.entrySet())
                    if (entry.getValue().isJsonObject())
                        musicByEmote.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        } catch (IOException | RuntimeException exception) {
            UselessClient.LOGGER.warn("Bad emote music file", exception);
        }
    }

    private static void saveMusicIndex() {
        JsonObject root = new JsonObject();
        // Tombstones are saved too, so a cleared custom emote stays cleared after a restart.
        musicByEmote.forEach(root::add);
        try {
            Files.createDirectories(emoteDir);
            Files.writeString(musicIndexFile, gson.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            UselessClient.LOGGER.error("Could not save emote music", exception);
        }
    }

    /** The emote's music, or null if it has none. */
    public static @Nullable JsonObject resolveMusic(Animation emote) {
        // Built-in emotes keep their music on the object itself and never consult the index.
        if (emote.custom) return emote.music;
        loadMusicIndex();
        JsonObject custom = musicByEmote.get(emote.id);
        // An index entry wins over the emote's own music; a "none" tombstone hides it.
        if (custom != null) return custom.has("none") ? null : custom;
        return emote.music;
    }

    public static @Nullable String musicName(Animation emote) {
        JsonObject music = resolveMusic(emote);
        return music != null && music.has("name") ? music.get("name").getAsString() : null;
    }

    static Path musicPath(String hash) {
        return musicDir.resolve(hash + ".ogg");
    }

    /** True if the song is on disk, extracting a bundled one first if needed. */
    static boolean extractBundled(String hash) {
        Path target = musicPath(hash);
        if (Files.exists(target)) return true;
        // Only 40 lowercase hex characters, the form sha1Hex produces, are looked up as resources.
        if (!hash.matches("[0-9a-f]{40}")) return false;
        try (var input = EmoteMusic.class.getResourceAsStream("/assets/uselessclient/emote_music/" + hash + ".ogg")) {
            if (input == null) return false;
            Files.createDirectories(musicDir);
            Files.write(target, input.readAllBytes());
            return true;
        } catch (IOException exception) {
            return false;
        }
    }

    // ----- assignment (native file picker) -----

    /** Opens the OS file picker for a song, converts it to .ogg if needed and
     * attaches it to the emote. Async; the status text goes to the callback. */
    public static void pickMusicFile(Animation emote, Consumer<String> onResult) {
        // The file dialog blocks until it is closed, so it runs on its own daemon thread.
        Thread thread = new Thread(() -> {
            String chosen;
            try (MemoryStack stack = MemoryStack.stackPush()) {
                String[] filters = {"*.ogg", "*.mp3", "*.wav", "*.m4a", "*.flac", "*.opus", "*.aac", "*.mp4", "*.webm"};
                PointerBuffer patterns = stack.mallocPointer(filters.length);
                for (String filter : filters) patterns.put(stack.UTF8(filter));
                // flip() resets the position so the dialog reads every filter from the start.
                patterns.flip();
                chosen = TinyFileDialogs.tinyfd_openFileDialog("Music for \"" + emote.name + "\"",
                        System.getProperty("user.home") + "/", patterns, "Music (ogg, mp3, wav, m4a ...)", false);
            }
            if (chosen == null) return;
            var result = prepareImport(Path.of(chosen));
            // Handed to the executor from method_1551, so assignMusic and the callback don't run
            // on the picker thread.
            class_310.method_1551().execute(() -> onResult.accept(
                    result.music() == null ? result.error() : assignMusic(emote, result.music())));
        }, "Useless emote music picker");
        thread.setDaemon(true);
        thread.start();
    }

    /** Validates/copies a song (transcoding non-ogg files) into the cache, updates the emote
     * and returns a status text. */
    public static String importMusicFile(Animation emote, Path source) {
        var result = prepareImport(source);
        return result.music() == null ? result.error() : assignMusic(emote, result.music());
    }

    /** Parsed import, ready to attach; music is null on failure, with the reason in error. */
    record LoadResult(@Nullable JsonObject music, String error) {}

    private static LoadResult prepareImport(Path source) {
        try {
            Path sourceFile = source;
            // Non-ogg files go through ffmpeg; without it only .ogg imports work.
            if (!source.getFileName().toString().toLowerCase(java.util.Locale.ROOT).endsWith(".ogg")) {
                sourceFile = transcodeToOgg(source);
                if (sourceFile == null)
                    return new LoadResult(null, "Only .ogg works here - install ffmpeg or convert the song to .ogg");
            }
            byte[] file = Files.readAllBytes(sourceFile);
            // The size is checked before decoding, and on the transcoded file when there is one.
            if (file.length > MAX_SONG_BYTES)
                return new LoadResult(null, "Song too long (max ~3 minutes) - use a shorter clip");
            var decoded = decodeVorbis(file);
            if (decoded == null)
                return new LoadResult(null, "Not an .ogg (Vorbis) file - convert it to .ogg first");

            // Named by the SHA-1 of the bytes, so importing the same file twice reuses one cache
            // file.
            String hash = sha1Hex(file);
            Files.createDirectories(musicDir);
            Files.write(musicPath(hash), file);
            JsonObject music = new JsonObject();
            music.addProperty("hash", hash);
            String name = source.getFileName().toString();
            // Strips only the last extension: "my.song.mp3" becomes "my.song".
            music.addProperty("name", name.replaceAll("\\.[^.]+$", ""));
            // Rounded to tenths: 183.46 s is stored as 183.5.
            music.addProperty("duration", Math.round(decoded.durationSeconds() * 10) / 10f);
            return new LoadResult(music, "");
        } catch (IOException exception) {
            return new LoadResult(null, "Could not read the file");
        }
    }

    private static String assignMusic(Animation emote, JsonObject music) {
        if (emote.custom) {
            emote.music = music;
            EmoteManager.saveEmote(emote);
        } else {
            loadMusicIndex();
            musicByEmote.put(emote.id, music);
            saveMusicIndex();
        }
        return "\u266A Music added to \"" + emote.name + "\"";
    }

    /**
     * Re-encodes any audio/video file to a size-capped music .ogg via ffmpeg, bitrate
     * scaled to the song length so the result stays under {@link #MAX_SONG_BYTES}.
     * null = ffmpeg not installed or the file has no audio.
     */
    private static @Nullable Path transcodeToOgg(Path source) {
        try {
            double duration = 0;
            Process probe = new ProcessBuilder("ffprobe", "-v", "error",
                    "-show_entries", "format=duration", "-of", "csv=p=0", source.toString())
                    .redirectErrorStream(true).start();
            String probed = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            probe.waitFor();
            try {
                duration = Double.parseDouble(probed);
            } catch (NumberFormatException ignored) {
                // unknown length -> the top bitrate is used
            }

            // About 92% of the size cap in bits, spread over the song, kept within 32..128 kbit/s.
            int bitrate = (int) Math.max(32, Math.min(128,
                    11_040_000.0 / Math.max(1, duration) / 1000));
            Path temp = Files.createTempFile("useless-emote-music", ".ogg");
            Process transcode = new ProcessBuilder(System.getProperty("uselessclient.ffmpeg", "ffmpeg"),
                    "-y", "-loglevel", "error",
                    "-i", source.toString(),
                    "-vn", "-ac", bitrate < 48 ? "1" : "2", "-ar", "44100",
                    "-c:a", "libvorbis", "-b:a", bitrate + "k",
                    temp.toString())
                    .redirectErrorStream(true).start();
            transcode.getInputStream().readAllBytes(); // drain, else the process blocks when the pipe fills
            // A zero exit that leaves an empty output file still counts as a failure.
            return transcode.waitFor() == 0 && Files.size(temp) > 0 ? temp : null;
        } catch (IOException unavailable) {
            return null; // no ffmpeg on the PATH
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static void clearMusic(Animation emote) {
        if (emote.custom) {
            emote.music = null;
            EmoteManager.saveEmote(emote);
        } else {
            loadMusicIndex();
            // Tombstone, so resolveMusic doesn't fall back to the emote's own music.
            JsonObject none = new JsonObject();
            none.addProperty("none", true);
            musicByEmote.put(emote.id, none);
            saveMusicIndex();
        }
    }

    private static String sha1Hex(byte[] data) {
        try {
            return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception); // SHA-1 is a java guarantee
        }
    }

    // ----- decoding -----

    /** Interleaved PCM of a decoded song. */
    public record DecodedAudio(short[] samples, int channels, int sampleRate) {
        public double durationSeconds() {
            // Samples are interleaved, so divide by channels for frames, then by rate: 2,646,000
            // stereo samples at 44,100 Hz = 30 s.
            return (double) samples.length / channels / sampleRate;
        }

        public short[] samples() {
            return samples;
        }

        public int channels() {
            return channels;
        }
    }

    /** Fully decodes a Vorbis .ogg; null if it isn't one or its header is implausible. */
    public static @Nullable DecodedAudio decodeVorbis(byte[] data) {
        ByteBuffer buffer = MemoryUtil.memAlloc(data.length);
        ShortBuffer pcm = null;
        long vorbis = 0;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            buffer.put(data).flip();
            vorbis = STBVorbis.stb_vorbis_open_memory(buffer, stack.mallocInt(1), null);
            if (vorbis == 0) return null;
            STBVorbisInfo info = STBVorbisInfo.malloc(stack);
            STBVorbis.stb_vorbis_get_info(vorbis, info);
            int channels = info.channels();
            int sampleRate = info.sample_rate();
            int length = STBVorbis.stb_vorbis_stream_length_in_samples(vorbis); // per channel
            if (channels <= 0 || channels > 2 || sampleRate <= 0 || length <= 0
                    || (long) length * channels > 60_000_000L) return null; // liar header / insane size
            pcm = MemoryUtil.memAllocShort(length * channels);
            // The decoder returns frames per channel; multiplying by channels gives shorts, which
            // can be fewer than allocated if the stream ends early.
            int produced = STBVorbis.stb_vorbis_get_samples_short_interleaved(vorbis, channels, pcm) * channels;
            short[] copy = new short[produced];
            pcm.get(0, copy);
            return new DecodedAudio(copy, channels, sampleRate);
        } finally {
            if (vorbis != 0) STBVorbis.stb_vorbis_close(vorbis);
            if (pcm != null) MemoryUtil.memFree(pcm);
            MemoryUtil.memFree(buffer);
        }
    }

    /** Decoded songs, cached per hash; keeps the three most recently used. */
    private static final Map<String, DecodedAudio> decodedCache = Collections.synchronizedMap(
            new LinkedHashMap<String, DecodedAudio>(4, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, DecodedAudio> eldest) {
                    return size() > 3;
                }
            });

    static @Nullable DecodedAudio decodeCached(String hash) {
        DecodedAudio cached = decodedCache.get(hash);
        if (cached != null) return cached;
        try {
            DecodedAudio decoded = decodeVorbis(Files.readAllBytes(musicPath(hash)));
            // Failed decodes are not cached and are retried from disk on every call.
            if (decoded != null) decodedCache.put(hash, decoded);
            return decoded;
        } catch (IOException exception) {
            return null;
        }
    }

    // ----- playback -----

    /** Streams one song for one emote trigger; gain is updated live by {@link #updatePlayback}. */
    static final class EmoteMusicPlayer implements Runnable {
        final String hash;
        final long startNanos;
        final boolean loop;
        volatile float gain;
        volatile boolean stopped;

        EmoteMusicPlayer(String hash, long startNanos, boolean loop) {
            this.hash = hash;
            this.startNanos = startNanos;
            this.loop = loop;
        }

        @Override
        public void run() {
            DecodedAudio song = decodeCached(hash);
            if (song == null) return;
            int channels = song.channels();
            // Start where the animation already is; a looping song wraps via the modulo below.
            long started = (long) ((System.nanoTime() - startNanos) / 1e9 * song.sampleRate());
            long lengthFrames = song.samples().length / channels;
            if (!loop && started >= lengthFrames) return; // emote already over
            UselessClient.LOGGER.info("Emote music: {} ({} Hz, {} ch, {} s) from {} s",
                    hash.substring(0, 8), song.sampleRate(), channels, Math.round(song.durationSeconds()),
                    Math.round((double) started / song.sampleRate()));

            SourceDataLine line = null;
            try {
                if (!VOICE_TEST) {
                    AudioFormat format = new AudioFormat(song.sampleRate(), 16, channels, true, false);
                    line = AudioSystem.getSourceDataLine(format);
                    // Bytes = sampleRate / 5 frames x channels x 2, e.g. 35,280 for 44,100 Hz
                    // stereo. write() blocks while the buffer is full, so a gain change is heard
                    // within about 200 ms.
                    line.open(format, song.sampleRate() / 5 * channels * 2); // 200 ms
                    line.start();
                }

                final int frames = 2048;
                byte[] out = new byte[frames * channels * 2];

                long position = started;
                // stopped is volatile and checked once per 2048-frame block, so a retired player
                // ends after its current block.
                while (!stopped) {
                    if (position >= lengthFrames) {
                        if (!loop) return;
                        // Modulo rather than a reset to 0, so an offset several song lengths in
                        // lands on the right frame.
                        position = position % lengthFrames;
                    }
                    int count = (int) Math.min(frames, lengthFrames - position);
                    float currentGain = gain; // read once per block
                    for (int i = 0; i < count * channels; i++) {
                        int scaled = Math.round(song.samples()[(int) (position * channels) + i] * currentGain);
                        // Scaled samples are clamped to the signed 16-bit range so they never
                        // wrap.
                        int clipped = Math.max(-32768, Math.min(32767, scaled));
                        // Low byte first, matching the signed 16-bit little-endian format opened
                        // above.
                        out[i * 2] = (byte) clipped;
                        out[i * 2 + 1] = (byte) (clipped >> 8);
                    }
                    if (line != null) line.write(out, 0, count * channels * 2);
                    else Thread.sleep(count * 1000L / song.sampleRate()); // fake real time for the test
                    position += count;
                }
            } catch (Exception exception) {
                UselessClient.LOGGER.warn("Emote music stopped", exception);
            } finally {
                if (line != null) {
                    line.stop();
                    line.close();
                }
            }
        }
    }

    private static final Map<java.util.UUID, EmoteMusicPlayer> players = new ConcurrentHashMap<>();

    private static @Nullable EmotesModule findSettings() {
        EmotesModule module = ModuleManager.getModule(EmotesModule.class);
        return module != null && module.isActive() ? module : null;
    }

    /**
     * Starts a player per active emote that has music and retires players whose song
     * or animation start changed. Volume = music slider x master x records
     * x (1 - distance / 32) for other players.
     */
    static void updatePlayback(Map<java.util.UUID, EmoteManager.EmoteState> states, java.util.UUID self) {
        class_310 client = class_310.method_1551();
        var settings = findSettings();
        boolean live = settings != null && settings.emoteMusic.getValue() && client.field_1724 != null;

        // Retire players whose trigger is gone or whose animation changed underneath.
        for (var iterator = players.entrySet().iterator(); iterator.hasNext(); ) {
            var entry = iterator.next();
            EmoteManager.EmoteState state = states.get(entry.getKey());
            var music = state == null ? null : musicForPlayer(entry.getKey(), self, state.getEmote());
            // Any change of song hash or start time retires the player; the loop below starts a
            // fresh one in the same call if the emote still has music.
            if (!live || state == null || music == null
                    || !music.get("hash").getAsString().equals(entry.getValue().hash)
                    || state.getStartTime() != entry.getValue().startNanos) {
                // Set before removal, so the thread exits on its next block even though it is no
                // longer in the map.
                entry.getValue().stopped = true;
                iterator.remove();
            }
        }
        // When not live, every player has just been retired and nothing new starts.
        if (!live) return;

        float baseGain = settings.musicVolume.getFloatValue() / 100f * client.field_1690.method_1630(class_3419.field_15250)
                * client.field_1690.method_1630(class_3419.field_15247);
        for (var entry : states.entrySet()) {
            java.util.UUID id = entry.getKey();
            EmoteManager.EmoteState state = entry.getValue();
            var music = musicForPlayer(id, self, state.getEmote());
            if (music == null) continue;
            String hash = music.get("hash").getAsString();

            float gain = baseGain;
            if (!id.equals(self)) {
                var player = client.field_1687.method_18470(id);
                // A player that method_18470 doesn't return gets neither a gain update nor a new
                // player on this pass.
                if (player == null) continue;
                // Linear falloff: 16 blocks away gives 1 - 16/32 = 0.5; 32 or more gives 0.
                gain *= Math.max(0, 1f - player.method_5739(client.field_1724) / MAX_DISTANCE);
            }

            EmoteMusicPlayer player = players.get(id);
            if (player == null) {
                // The file must be on disk before a player can stream it; ask for other players' songs.
                if (!extractBundled(hash)) {
                    // Only other players' songs are requested; our own must already be on disk.
                    if (!id.equals(self)) announceMusic(id, hash);
                    continue;
                }
                // The state's start time is kept so the retire check above can spot a restarted
                // emote.
                player = new EmoteMusicPlayer(hash, state.getStartTime(), state.getEmote().loop);
                players.put(id, player);
                Thread thread = new Thread(player, "Useless emote music");
                thread.setDaemon(true);
                thread.start();
            }
            // Written on every call, so volume and distance changes reach a running player within
            // one block.
            player.gain = gain;
        }
    }

    private static @Nullable JsonObject musicForPlayer(java.util.UUID who, java.util.UUID self, Animation emote) {
        // Our own emotes go through the local index; other players' use the music their emote carries.
        return who.equals(self) ? resolveMusic(emote) : emote.music;
    }

    public static void stopAllPlayback() {
        players.values().forEach(player -> player.stopped = true);
        players.clear();
    }

    // ----- network song transfer -----

    /** Hashes already requested -- each song is asked for at most once. */
    private static final Set<String> announcedHashes = ConcurrentHashMap.newKeySet();
    /** hash -> chunks collected so far */
    private static final Map<String, String[]> pendingChunks = new ConcurrentHashMap<>();

    /** Another client started an emote whose music we don't have the file for yet. */
    private static void announceMusic(java.util.UUID from, String hash) {
        if (!announcedHashes.add(hash)) return;
        NetworkSync.requestMusic(from, hash);
    }

    /** Sends a song we have on disk (or bundled) in base64 chunks. */
    public static void uploadMusic(java.util.UUID to, String hash) {
        // Only 40-hex names are served; bundled songs are extracted to disk first so they can be
        // read like imported ones.
        if (!hash.matches("[0-9a-f]{40}") || !extractBundled(hash)) return;
        Thread thread = new Thread(() -> {
            try {
                byte[] data = Files.readAllBytes(musicPath(hash));
                // Files over the cap are never sent; the receiver rejects them in any case.
                if (data.length > MAX_SONG_BYTES) return;
                // Ceiling division: 1,500,000 / 48,000 = 31.25, so at most 32 chunks, the limit
                // receiveChunk accepts.
                int total = (data.length + CHUNK_BYTES - 1) / CHUNK_BYTES;
                for (int index = 0; index < total; index++) {
                    int end = Math.min(data.length, (index + 1) * CHUNK_BYTES);
                    byte[] chunk = java.util.Arrays.copyOfRange(data, index * CHUNK_BYTES, end);
                    NetworkSync.sendMusicChunk(to, hash, index, total,
                            Base64.getEncoder().encodeToString(chunk));
                    Thread.sleep(60); // at most ~800 KB/s
                }
            } catch (IOException | InterruptedException ignored) {
                // cancelled upload: the receiver simply never hears the music
            }
        }, "Useless emote music upload");
        thread.setDaemon(true);
        thread.start();
    }

    /** A song chunk arrived. Ignored unless we asked for that song. */
    public static void receiveChunk(java.util.UUID from, String hash, int index, int total, String data) {
        // 32 is the most chunks a song at the size cap needs; out-of-range indexes are dropped.
        if (!hash.matches("[0-9a-f]{40}") || total <= 0 || total > 32 || index < 0 || index >= total) return;
        if (!announcedHashes.contains(hash)) return; // unrequested -> not our business
        // The first chunk fixes the array size, so chunks that claim a different total are
        // ignored; a repeated index just overwrites.
        String[] chunks = pendingChunks.computeIfAbsent(hash, ignored -> new String[total]);
        if (chunks.length != total) return;
        chunks[index] = data;
        for (String chunk : chunks)
            if (chunk == null) return; // not complete yet
        // Removed before decoding so a bad transfer is not kept; the hash stays in
        // announcedHashes, so it is not requested again.
        pendingChunks.remove(hash);

        try {
            java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
            for (String chunk : chunks) joined.write(Base64.getDecoder().decode(chunk));
            byte[] song = joined.toByteArray();
            // Content whose SHA-1 differs from the requested hash is dropped, as is anything over
            // the cap.
            if (song.length > MAX_SONG_BYTES || !sha1Hex(song).equals(hash)) return; // liar
            Files.createDirectories(musicDir);
            Files.write(musicPath(hash), song);
        } catch (IOException | IllegalArgumentException exception) {
            UselessClient.LOGGER.warn("Bad emote music from {}", from);
        }
    }
}
