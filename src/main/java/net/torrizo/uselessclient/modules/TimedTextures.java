/*
 * Tracks textures shown for a limited time: show stores a window from now to now + durationTicks *
 * 50 ms, so 40 ticks last 2000 ms, and activeTextures drops expired entries and returns a copy in
 * insertion order.
 */
package net.torrizo.uselessclient.modules;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class TimedTextures {

    public static record TimedEntry(long startMillis, long endMillis) {}

    public static final Map<class_2960, TimedEntry> timedTextures = new LinkedHashMap<>();

    private TimedTextures() {}

    public static synchronized void show(class_2960 id, int durationTicks) {
        long now = System.currentTimeMillis();
        // Showing an id again replaces its window but keeps its LinkedHashMap position.
        timedTextures.put(id, new TimedEntry(now, now + (long) durationTicks * 50));
    }

    public static synchronized void hide(class_2960 id) {
        timedTextures.remove(id);
    }

    public static synchronized Map<class_2960, TimedEntry> activeTextures() {
        long now = System.currentTimeMillis();
        timedTextures.values().removeIf(entry -> entry.endMillis() <= now);
        return new LinkedHashMap<>(timedTextures);
    }
}
