/*
 * Keeps client-side input statistics: clicks within the last second for each mouse button, the
 * distance from the eye to the last hit target, a hit streak, and an estimated server tick rate.
 * recordClick appends timestamps that the per-second counters trim. trackHit and
 * resetHitCountIfIdle together drive hitCount. updateTps smooths tps from successive server time
 * values.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

public final class InputTracker {
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    private static final Deque<Long> rightClicks = new ArrayDeque<>();

    public static int hitCount;
    public static long lastHitTime;

    public static double lastDistance = -1;
    public static long lastCheckTime;

    private static int lastHurtTime;
    private static long lastTickMillis = -1, lastPacketTime = -1;
    public static double tps = 20.0;

    private InputTracker() {}

    public static void recordClick(int button) {
        long now = System.currentTimeMillis();
        // Buttons other than 0 and 1 are ignored.
        if (button == 0) leftClicks.addLast(now);
        else if (button == 1) rightClicks.addLast(now);
    }

    /**
     * Trimming from the head relies on timestamps being appended in time order. A queue is trimmed
     * only when it is counted, so it grows between calls.
     */
    private static int countRecent(Deque<Long> queue) {
        long cutoff = System.currentTimeMillis() - 1000;
        while (!queue.isEmpty() && queue.peekFirst() < cutoff) queue.pollFirst();
        return queue.size();
    }

    public static int clicksPerSecond() {
        return countRecent(leftClicks);
    }

    public static int rightClicksPerSecond() {
        return countRecent(rightClicks);
    }

    public static void trackHit(class_1297 target) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        class_243 eye = client.field_1724.method_33571();
        class_238 box = target.method_5829();
        // closest point of the target's box to the eye
        double x = Math.max(box.field_1323, Math.min(eye.field_1352, box.field_1320));
        double y = Math.max(box.field_1322, Math.min(eye.field_1351, box.field_1325));
        double z = Math.max(box.field_1321, Math.min(eye.field_1350, box.field_1324));
        lastDistance = eye.method_1022(new class_243(x, y, z));
        lastCheckTime = System.currentTimeMillis();
        hitCount++;
        lastHitTime = System.currentTimeMillis();
    }

    public static void updateTps(long serverTime) {
        long now = System.currentTimeMillis();
        // The first sample, and any server time that did not advance, only records a new baseline.
        if (lastTickMillis > 0 && serverTime > lastPacketTime) {
            double seconds = (now - lastTickMillis) / 1000.0;
            double ticks = serverTime - lastPacketTime;
            // Intervals of 0.2 s or less still move the baseline. Example: 40 ticks over 2.5 s
            // gives 16, which is capped at 20 and blended 70/30, so an old tps of 20 becomes
            // 20*0.7+16*0.3 = 18.8.
            if (seconds > 0.2) tps = tps * 0.7 + Math.min(20.0, ticks / seconds) * 0.3;
        }
        lastTickMillis = now;
        lastPacketTime = serverTime;
    }

    public static void resetHitCountIfIdle() {
        class_310 client = class_310.method_1551();
        // Without field_1724 the streak and the tps baseline restart, while tps keeps its last
        // value.
        if (client.field_1724 == null) {
            hitCount = 0;
            lastTickMillis = -1;
            return;
        }
        // The streak resets when field_6235 rises above the value seen on the previous call, and
        // also after 2 s without a trackHit.
        if (client.field_1724.field_6235 > lastHurtTime) hitCount = 0;
        lastHurtTime = client.field_1724.field_6235;
        if (System.currentTimeMillis() - lastHitTime > 2000) hitCount = 0;
    }
}
