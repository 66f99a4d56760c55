/*
 * Static counters and running averages fed by game hooks. beginTick and beginRender stamp start
 * times, and endTick and recordFrame turn the elapsed nanoseconds into milliseconds and fold them
 * in. After disable, the counts and averages stop changing but stay readable.
 */
package net.torrizo.uselessclient.modules;

import net.torrizo.uselessclient.UselessClient;

/**
 * Frame and tick timings recorded by the client mixins: counts, running averages (about the last
 * 100 samples) and the renderer name. Recording stops for good after a failure.
 */
public final class FrameStats {
    public static volatile String renderer = "";
    public static volatile long frames;
    public static volatile long ticks;
    public static volatile long chunkRebuilds;
    /** Running averages in milliseconds. */
    public static volatile double frameMillis, tickMillis, presentMillis;
    /** Running average of the second value handed to {@link #recordFrame}. */
    public static volatile double otherAverage;
    private static volatile boolean disabled;
    private static long tickStart;
    private static long renderStart;

    private FrameStats() {
    }

    private static double average(double old, double sample) {
        // The first sample seeds the average and later ones move it 1% of the way: old 10 with
        // sample 20 gives 10.1. An average of exactly 0 restarts from the next sample.
        return old == 0 ? sample : old + (sample - old) * 0.01;
    }

    public static void beginTick() {
        tickStart = System.nanoTime();
    }

    public static void endTick() {
        if (disabled) return;
        ticks++;
        tickMillis = average(tickMillis, (System.nanoTime() - tickStart) / 1e6);
    }

    public static void beginRender() {
        renderStart = System.nanoTime();
    }

    public static void setRenderer(String name) {
        renderer = name;
    }

    public static void recordFrame(long cpuNanos, long other) {
        if (disabled) return;
        frames++;
        frameMillis = average(frameMillis, cpuNanos / 1e6);
        otherAverage = average(otherAverage, other);
        // Skipped until beginRender has run once; measures from the last beginRender to now.
        if (renderStart != 0) presentMillis = average(presentMillis, (System.nanoTime() - renderStart) / 1e6);
    }

    public static void onChunkRebuilt() {
        if (!disabled) chunkRebuilds++;
    }

    public static void disable(Throwable error) {
        // Only the first failure is logged.
        if (disabled) return;
        disabled = true;
        UselessClient.LOGGER.warn("Frame statistics turned off after {} frames", frames, error);
    }
}
