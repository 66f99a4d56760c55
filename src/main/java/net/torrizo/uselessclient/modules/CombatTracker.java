/*
 * Turns attack, entity-status, arrow and sound callbacks into CombatEvent notifications for
 * registered listeners. onAttack stamps each target's method_5628() value with the current time in
 * lastHitTimes. onCrit, onEntityStatus and onShieldBreakSound fire only when that stamp is recent
 * enough, so a crit, kill, totem or shield break is credited only to something attacked shortly
 * before. Totem pop counts per player UUID and shield-break deadlines live in concurrent maps that
 * other code can read. All state is static and shared by every caller.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

public final class CombatTracker {
    public enum CombatEvent { HIT, CRIT, KILL, TOTEM, MACE, SHIELD_BREAK, ARROW_HIT }

    /**
     * A copy-on-write list lets fire iterate while a listener is being added, because each loop
     * walks a snapshot.
     */
    private static final List<BiConsumer<CombatEvent, @Nullable class_1297>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Values are System.currentTimeMillis() at the last onAttack for that key; entries are pruned
     * only inside onAttack.
     */
    private static final Map<Integer, Long> lastHitTimes = new ConcurrentHashMap<>();
    /**
     * Each value is the epoch-millis deadline until which that player counts as shield-broken;
     * shieldBreakRemaining drops stale entries when it reads them.
     */
    private static final Map<UUID, Long> shieldBreakUntil = new ConcurrentHashMap<>();

    public static final long shieldBreakMillis = 5000;
    /**
     * In the shown methods this map only grows on status 35 and only loses an entry on status 3,
     * and both happen for players only.
     */
    public static final Map<UUID, Integer> totemPops = new ConcurrentHashMap<>();

    private CombatTracker() {}

    public static void addListener(BiConsumer<CombatEvent, @Nullable class_1297 > listener) {
        listeners.add(listener);
    }

    /**
     * A listener that throws a RuntimeException is logged and the remaining listeners still run.
     */
    private static void fire(CombatEvent event, @Nullable class_1297 target) {
        for (BiConsumer<CombatEvent, @Nullable class_1297 > listener : listeners) {
            try {
                listener.accept(event, target);
            } catch (RuntimeException e) {
                UselessClient.LOGGER.warn("Combat listener failed", e);
            }
        }
    }

    private static boolean wasHitWithin(class_1297 entity, long millis) {
        Long last = lastHitTimes.get(entity.method_5628());
        // The comparison is strict, so with millis 600 a hit exactly 600 ms old no longer counts.
        return last != null && System.currentTimeMillis() - last < millis;
    }

    public static void onAttack(class_1297 target) {
        class_310 client = class_310.method_1551();
        // No stamp is recorded without field_1724, so later crit, kill or totem events for this
        // target cannot fire.
        if (client.field_1724 == null) return;
        lastHitTimes.put(target.method_5628(), System.currentTimeMillis());
        // Pruning only removes stamps older than 10 s, so if all entries are recent the map stays
        // above 256.
        if (lastHitTimes.size() > 256) {
            long cutoff = System.currentTimeMillis() - 10000;
            lastHitTimes.values().removeIf(time -> time < cutoff);
        }
        // MACE and HIT are checked independently, so one attack can fire both.
        if (client.field_1724.method_6047().method_31574(class_1802.field_49814) && client.field_1724.field_6017 > 1.5)
            fire(CombatEvent.MACE, target);
        if (client.field_1724.method_7261(0.5f) > 0.9f)
            fire(CombatEvent.HIT, target);
    }

    public static void onCrit(@Nullable class_1297 target, int action) {
        // A crit needs action 4 and a stamp under 600 ms old.
        if (target != null && action == 4 && wasHitWithin(target, 600))
            fire(CombatEvent.CRIT, target);
    }

    public static void onEntityStatus(@Nullable class_1297 target, byte status) {
        if (target == null) return;
        // status 35 is a totem pop, 3 a death
        if (target instanceof class_1657 player) {
            if (status == 35)
                totemPops.merge(player.method_5667(), 1, Integer::sum);
            else if (status == 3)
                totemPops.remove(player.method_5667());
        }
        // Removing the stamp means a repeated status 3 within 3 s fires KILL only once.
        if (status == 3 && wasHitWithin(target, 3000)) {
            lastHitTimes.remove(target.method_5628());
            fire(CombatEvent.KILL, target);
        } else if (status == 35 && wasHitWithin(target, 3000)) {
            fire(CombatEvent.TOTEM, target);
        }
    }

    public static void onArrowHit() {
        fire(CombatEvent.ARROW_HIT, null);
    }

    public static void onShieldBreakSound(class_3414 sound, double x, double y, double z) {
        class_310 client = class_310.method_1551();
        // The sound is matched by reference against field_15239.comp_349().
        if (client.field_1687 == null || sound != class_3417.field_15239.comp_349()) return;
        class_1657 closest = null;
        // The starting bound is a squared distance, so only players within 2 units of the sound
        // qualify, and the nearest of them wins.
        double closest_squared_distance = 4.0;
        for (class_1657 p : client.field_1687.method_18456()) {
            double d = p.method_5649(x, y, z);
            if (d < closest_squared_distance) {
                closest_squared_distance = d;
                closest = p;
            }
        }
        if (closest == null) return;
        // The deadline is stored for any nearest player, including field_1724; only the event
        // below is restricted.
        shieldBreakUntil.put(closest.method_5667(), System.currentTimeMillis() + shieldBreakMillis);
        if (closest != client.field_1724 && wasHitWithin(closest, 1000))
            fire(CombatEvent.SHIELD_BREAK, closest);
    }

    public static long shieldBreakRemaining(UUID playerId) {
        Long until = shieldBreakUntil.get(playerId);
        if (until == null) return 0;
        long remaining = until - System.currentTimeMillis();
        // Expired entries are removed here, so a result of 0 means either no entry or an expired
        // one.
        if (remaining <= 0) {
            shieldBreakUntil.remove(playerId);
            return 0;
        }
        return remaining;
    }
}
