package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.loader.api.FabricLoader;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Loads at most one clip per event slot from SOUNDS_FILE and plays them on daemon threads. Readers
 * always see a complete map because each load builds a new one and swaps the volatile reference.
 */
public final class CombatSounds {

    /**
     * Mod-configuration sandbox. All custom audio is only ever accepted from this single
     * FLAT directory (no subfolders) and only via an allowlisted file name.
     */
    public static final Path SOUNDS_DIR =
            FabricLoader.getInstance().getConfigDir().resolve("useless-sounds");
    /**
     * The name sounds.json does not match FILE_NAME, so it can never be chosen as a clip.
     */
    private static final Path SOUNDS_FILE = SOUNDS_DIR.resolve("sounds.json");

    /** The event slots and their JSON keys. */
    public static final String[] EVENT_NAMES = {"hit", "crit", "kill", "totem", "arrow"};

    /** Conservative file name allowlist: no separators, no '..', no weird characters. */
    private static final Pattern FILE_NAME =
            Pattern.compile("^[A-Za-z0-9._ -]{1,64}\\.(wav|ogg)$");

    /** Hard guard against enormous files. */
    public static final long MAX_FILE_BYTES = 2 * 1024 * 1024;
    /** Maximum clip length in seconds. */
    public static final int MAX_SECONDS = 10;
    /** Normal mixing: at most this many combat sounds play at the same time. */
    private static final int MAX_ACTIVE_SOUNDS = 4;
    /**
     * With -Duselessclient.voiceTest=true the combat sounds are loaded but NOT played.
     */
    private static final boolean VOICE_TEST = Boolean.getBoolean("uselessclient.voiceTest");

    /**
     * The volume here is the slot volume, already scaled to 0..1 by readVolume.
     */
    record LoadedSound(String fileName, EmoteMusic.DecodedAudio clip, float volume) {
    }

    /** Published as a single unmodifiable map. */
    private static volatile Map<String, LoadedSound> loadedSounds = Map.of();
    /** Signature of the folder from the last load; unchanged folder ⇒ no re-decoding. */
    private static volatile String lastSignature = "";
    /**
     * This stays set while a reload is queued or running, and reload calls made in that window are
     * dropped rather than queued.
     */
    private static final AtomicBoolean reloading = new AtomicBoolean();
    /** Bounds the number of sounds playing at once. */
    private static final Semaphore playPermits = new Semaphore(MAX_ACTIVE_SOUNDS);

    /**
     * A single thread keeps reloads strictly sequential, so loadedSounds and lastSignature are
     * only ever written from this thread.
     */
    private static final ExecutorService loaderExecutor =
            Executors.newSingleThreadExecutor(runnable -> newDaemonThread(runnable,
                    "Useless Combat Sounds loader"));
    /**
     * The pool uses one thread per playing clip, and playPermits caps it at MAX_ACTIVE_SOUNDS
     * running tasks.
     */
    private static final ExecutorService playExecutor =
            Executors.newCachedThreadPool(runnable -> newDaemonThread(runnable,
                    "Useless Combat Sound"));

    private CombatSounds() {
    }

    private static Thread newDaemonThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Reloads the mapping in the background on a single worker. Files are only decoded
     * again when the folder signature changed.
     */
    public static void reload() {
        // A folder change made while a reload runs is only picked up by a later reload call.
        if (!reloading.compareAndSet(false, true)) return;
        loaderExecutor.execute(() -> {
            try {
                String signature = readSignature();
                // An unchanged signature keeps the current map. A missing folder gives an empty
                // signature, which equals the initial value, so nothing loads.
                if (signature.equals(lastSignature)) {
                    return;
                }
                // The map is published before the signature, so a throwing load leaves
                // lastSignature unchanged and the next call retries.
                loadedSounds = loadSounds();
                lastSignature = signature;
            } catch (RuntimeException e) {
                UselessClient.LOGGER.warn("Custom combat sounds: reload failed", e);
            } finally {
                // This runs in finally so the early return also clears the flag; otherwise every
                // later reload would be skipped.
                reloading.set(false);
            }
        });
    }

    public static int count() {
        return loadedSounds.size();
    }

    public static boolean hasEvent(String event) {
        return loadedSounds.containsKey(event);
    }

    /**
     * Plays the sound assigned to the event, scaled by the slot volume (0..1).
     * Returns true whenever the event has a sound; if too many sounds are already
     * playing, the cue is dropped instead of queued.
     */
    public static boolean play(String event, float volume) {
        // A single volatile read means the whole call uses one map, even if a reload swaps it
        // meanwhile.
        LoadedSound sound = loadedSounds.get(event);
        if (sound == null) return false;
        float gain = volume * sound.volume();
        // A muted slot still reports true, because the event has a sound.
        if (gain <= 0.0f) return true;
        // When the mixer is full the cue is dropped so the caller never blocks.
        if (!playPermits.tryAcquire()) return true;
        try {
            playExecutor.execute(() -> {
                try {
                    playSamples(sound.clip(), gain);
                } finally {
                    playPermits.release();
                }
            });
        } catch (RuntimeException e) {
            // If the executor rejects the task, no worker will release the permit, so it is
            // returned here.
            playPermits.release();
        }
        return true;
    }

    private static void playSamples(EmoteMusic.DecodedAudio sound, float gain) {
        if (VOICE_TEST) return;
        int channels = sound.channels();
        AudioFormat fmt = new AudioFormat(sound.sampleRate(), 16, channels, true, false);
        byte[] pcm = new byte[sound.samples().length * 2];
        for (int i = 0; i < sound.samples().length; i++) {
            // The sample is clamped after gain so loud results saturate instead of wrapping, e.g.
            // 30000 * 1.5 = 45000 becomes 32767.
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE,
                    Math.round(sound.samples()[i] * gain)));
            // The low byte goes first, matching the little-endian format built above.
            pcm[i * 2] = (byte) s;
            pcm[i * 2 + 1] = (byte) (s >> 8);
        }
        SourceDataLine line = null;
        try {
            line = AudioSystem.getSourceDataLine(fmt);
            // The buffer holds about 50 ms of audio and is never below 4096 bytes. At 44100 Hz
            // stereo that is 2205 * 2 * 2 = 8820 bytes.
            int bufferSize = Math.max(4096, sound.sampleRate() / 20 * channels * 2);
            line.open(fmt, bufferSize);
            line.start();
            line.write(pcm, 0, pcm.length);
            // drain blocks until playback ends, so the permit is held for the clip's full length.
            line.drain();
        } catch (Exception e) {
            UselessClient.LOGGER.warn("Custom combat sound failed", e);
        } finally {
            if (line != null) {
                line.stop();
                line.close();
            }
        }
    }

    // ------------------------------------------------------------------ loading

    /** Cheap name:mtime:size signature of the folder content to detect changes. */
    private static String readSignature() {
        StringBuilder signature = new StringBuilder();
        try (Stream<Path> files = Files.list(SOUNDS_DIR)) {
            // Sorting makes equal folder contents always give an equal string. Every file counts,
            // so any change in the folder triggers a full reload.
            files.sorted().forEach(path -> {
                try {
                    signature.append(path.getFileName()).append(':')
                            .append(Files.getLastModifiedTime(path).toMillis()).append(':')
                            .append(Files.size(path)).append(';');
                } catch (IOException ignored) {
                    // file vanished while listing — ignored
                }
            });
        } catch (IOException e) {
            // folder does not (yet) exist — an empty signature
            return "";
        }
        return signature.toString();
    }

    private static Map<String, LoadedSound> loadSounds() {
        // A missing sounds.json yields an empty map, which still replaces sounds loaded earlier.
        if (!Files.isRegularFile(SOUNDS_FILE)) return Map.of();
        JsonObject json;
        try {
            json = JsonParser.parseString(Files.readString(SOUNDS_FILE, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            UselessClient.LOGGER.warn("Custom combat sounds: cannot read {}: {}", SOUNDS_FILE, e.toString());
            return Map.of();
        }
        if (!(json.get("events") instanceof JsonObject events)) return Map.of();

        Map<String, LoadedSound> loaded = new HashMap<>();
        // Only the keys in EVENT_NAMES are read, and any other keys under "events" are ignored.
        for (String event : EVENT_NAMES) {
            if (!(events.get(event) instanceof JsonObject slot)) continue;
            if (!isEnabled(slot.get("on"))
                    || !(slot.get("file") instanceof JsonElement file)
                    || !file.isJsonPrimitive()) continue;
            String fileName = file.getAsString();
            // An empty name marks an unassigned slot, which is skipped without a warning.
            if (fileName.isEmpty()) continue;

            Path audioFile = resolveFile(fileName);
            if (audioFile == null) {
                UselessClient.LOGGER.warn("Custom combat sounds: {} - invalid file name '{}'", event, fileName);
                continue;
            }
            EmoteMusic.DecodedAudio clip = decodeFile(audioFile);
            if (clip == null) continue;
            loaded.put(event, new LoadedSound(fileName, clip, readVolume(slot.get("volume"))));
        }
        UselessClient.LOGGER.info("Custom combat sounds: {} loaded {}", loaded.size(), loaded.keySet());
        // The immutable copy means the published map cannot change after publication.
        return Map.copyOf(loaded);
    }

    /** Missing or invalid booleans count as disabled. */
    private static boolean isEnabled(@Nullable JsonElement value) {
        try {
            return value != null && value.isJsonPrimitive() && value.getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static float readVolume(@Nullable JsonElement value) {
        try {
            // Volume is in percent, and a missing or non-primitive value means 100. For example,
            // 50 gives 0.5, 250 gives 1.0 and -10 gives 0.0.
            double percent = value != null && value.isJsonPrimitive()
                    ? value.getAsDouble() : 100.0;
            // NaN needs its own check because Math.max and Math.min would pass it through.
            percent = Double.isNaN(percent) ? 100.0 : percent;
            return (float) (Math.max(0.0, Math.min(100.0, percent)) / 100.0);
        } catch (RuntimeException ignored) {
            // A value that cannot be read as a number, such as "loud", falls back to full volume.
            return 1.0f;
        }
    }

    /**
     * Resolves an allowlisted file name strictly inside SOUNDS_DIR — and only if no
     * symlink steers the entry out of the folder. Returns null for everything else.
     */
    @Nullable
    static Path resolveFile(String fileName) {
        // The leading-dot check rejects names such as "..wav" and hidden files, which the pattern
        // alone would accept.
        if (fileName == null || !FILE_NAME.matcher(fileName).matches()
                || fileName.startsWith(".")) {
            return null;
        }
        Path resolved = SOUNDS_DIR.resolve(fileName).normalize();
        // After normalize the parent must be exactly the folder, so no name can reach a subfolder
        // or go above it.
        if (!SOUNDS_DIR.normalize().equals(resolved.getParent())) return null;
        try {
            if (!Files.isRegularFile(resolved)) return null;
            // toRealPath follows links, and the real parent must equal the real folder. A missing
            // folder throws here and yields null.
            Path real = resolved.toRealPath();
            if (!real.getParent().equals(SOUNDS_DIR.toRealPath())) return null;
        } catch (IOException e) {
            return null;
        }
        // The unresolved in-folder path is returned, not the real path.
        return resolved;
    }

    /** Reads + decodes a file (WAV or Vorbis OGG), logs a clear warning on any problem. */
    private static EmoteMusic.@Nullable DecodedAudio decodeFile(Path audioFile) {
        String name = audioFile.getFileName().toString();
        try {
            long bytes = Files.size(audioFile);
            // Size is checked before reading, so oversized files are never pulled into memory.
            if (bytes > MAX_FILE_BYTES) {
                UselessClient.LOGGER.warn("Custom combat sounds: {} is too big ({} bytes, max {})",
                        name, bytes, MAX_FILE_BYTES);
                return null;
            }
            byte[] data = Files.readAllBytes(audioFile);
            // The decoder is picked by extension, not by content, and anything not ending in .ogg
            // goes to the WAV decoder.
            EmoteMusic.DecodedAudio clip = name.toLowerCase(Locale.ROOT).endsWith(".ogg")
                    ? EmoteMusic.decodeVorbis(data) : decodeWav(data);
            if (clip == null) {
                UselessClient.LOGGER.warn("Custom combat sounds: {} - unsupported format "
                        + "(WAV: 16-bit PCM, OGG: Vorbis; mono/stereo)", name);
                return null;
            }
            // Length is only known after full decoding, so the byte cap is what bounds decoding
            // work.
            if (clip.durationSeconds() > MAX_SECONDS) {
                UselessClient.LOGGER.warn("Custom combat sounds: {} is too long ({} s, max {})",
                        name, Math.round(clip.durationSeconds()), MAX_SECONDS);
                return null;
            }
            return clip;
        } catch (IOException | RuntimeException e) {
            UselessClient.LOGGER.warn("Custom combat sounds: cannot read {}: {}", name, e.toString());
            return null;
        }
    }

    /**
     * Decodes a mono/stereo 16-bit PCM WAV into 16-bit samples. Only signed 16-bit PCM
     * is accepted.
     */
    static EmoteMusic.@Nullable DecodedAudio decodeWav(byte[] data) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data))) {
            AudioFormat fmt = in.getFormat();
            int channels = fmt.getChannels();
            if (fmt.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
                    || fmt.getSampleSizeInBits() != 16
                    || channels < 1 || channels > 2
                    || fmt.getSampleRate() <= 0) {
                return null;
            }
            byte[] pcm = in.readAllBytes();
            // Align down to whole frames ⇒ interleaved channels stay in sync.
            short[] samples = new short[(pcm.length / 2 / channels) * channels];
            boolean bigEndian = fmt.isBigEndian();
            for (int i = 0; i < samples.length; i++) {
                // For big-endian data the byte roles swap, and the mask keeps the low byte
                // unsigned.
                int low = pcm[i * 2 + (bigEndian ? 1 : 0)] & 0xFF;
                // The high byte stays signed, so the combined sample keeps its sign.
                int high = pcm[i * 2 + (bigEndian ? 0 : 1)];
                samples[i] = (short) ((high << 8) | low);
            }
            // Data shorter than one full frame is rejected, just like an unsupported format.
            if (samples.length == 0) return null;
            return new EmoteMusic.DecodedAudio(samples, channels, Math.round(fmt.getSampleRate()));
        } catch (Exception e) {
            return null;
        }
    }
}
