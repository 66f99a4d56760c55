/*
 * Counts the numbered PNG frames that exist for a texture path on the class path and turns that
 * count into a list of equal durations, cached per path. pickFrame then maps the wall-clock time
 * onto one index of such a list. Callers ask frameDurations first and pass only a non-null result
 * on to pickFrame.
 */
package net.torrizo.uselessclient.modules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;

/**
 * Frames of animated cape textures: a cape "cape/x" is animated when the mod ships
 * textures/cape/x_0.png, x_1.png, ... Each frame shows for {@link #FRAME_MILLIS}.
 */
public final class AnimationFrames {
    private static final int FRAME_MILLIS = 100;
    /**
     * A shared empty marker is cached for still textures, so each path is probed only once and a
     * still texture is told apart by length zero.
     */
    private static final int[] STILL = new int[0];
    private static final Map<String, int[]> cache = new ConcurrentHashMap<>();

    private AnimationFrames() {
    }

    /** Per-frame durations in ms, or null for a still texture (fewer than two frames). */
    public static int @Nullable [] frameDurations(String texturePath) {
        int[] durations = cache.computeIfAbsent(texturePath, path -> {
            int count = 0;
            // Frames are probed from index 0 upward and counting stops at the first missing file,
            // so a gap after x_1 hides every later frame.
            ClassLoader loader = AnimationFrames.class.getClassLoader();
            while (loader.getResource("assets/uselessclient/textures/" + path + "_" + count + ".png") != null) count++;
            // One frame or none counts as still: a lone x_0 gives count 1 and the STILL marker.
            if (count < 2) return STILL;
            int[] frames = new int[count];
            java.util.Arrays.fill(frames, FRAME_MILLIS);
            return frames;
        });
        return durations.length == 0 ? null : durations;
    }

    /** Index of the frame showing now, from the wall clock, so every player's cape runs in step. */
    public static int pickFrame(int[] durations) {
        long total = 0;
        for (int d : durations) total += d;
        // Example with three 100 ms frames: total is 300, and if the clock modulo 300 is 250, t
        // goes 150, 50, -50, so frame 2 is picked. An empty array makes total 0, and % then throws
        // ArithmeticException.
        long t = System.currentTimeMillis() % total;
        for (int i = 0; i < durations.length; i++) {
            t -= durations[i];
            if (t < 0) return i;
        }
        // t always starts below total, so the loop returns first; this line only ends the method.
        return durations.length - 1;
    }
}
