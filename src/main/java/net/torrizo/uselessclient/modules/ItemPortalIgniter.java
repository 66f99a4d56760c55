/*
 * Turns a dropped item entity holding UselessContent.keyOfTheUseless into a portal igniter.
 * tickItemIgnition is called with the item entity. It checks the level type, the tick count, the
 * stack and the dimension, then asks class_2424.method_30485 for a shape at the item's block on
 * each of two axes. On the first shape found, it runs that shape's method_10363, and
 * fillConnectedAir swaps the field_10316 blocks reachable from that spot for the uselishPortal
 * state. One key is used up per ignition.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2423;
import net.minecraft.class_2424;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.torrizo.uselessclient.content.UselessContent;

public final class ItemPortalIgniter {
    private ItemPortalIgniter() {
    }

    /** Replaces the nether portal blocks around start, and those connected to them, with the given state. */
    private static void fillConnectedAir(class_3218 level, class_2338 start, class_2680 portal) {
        // This is a flood fill: the queue holds candidate positions, and visited ensures each
        // position is processed once even when several neighbours queue it.
        ArrayDeque<class_2338> queue = new ArrayDeque<>();
        Set<class_2338> visited = new HashSet<>();
        // Seeds from the 27 positions of the 3x3x3 cube centred on start, start included, keeping
        // only those already holding field_10316; each is copied with method_10062 before it is
        // queued.
        for (class_2338 adjacent : class_2338.method_10097(start.method_10069(-1, -1, -1), start.method_10069(1, 1, 1))) {
            if (level.method_8320(adjacent).method_27852(class_2246.field_10316)) queue.add(adjacent.method_10062());
        }

        // At most 441 (21 * 21) portal blocks are filled, each along the axis of the block it replaces.
        int filled = 0;
        // The cap counts only filled blocks, not skipped positions, so the queue may still hold
        // entries when the loop stops at 441.
        while (!queue.isEmpty() && filled < 21 * 21) {
            class_2338 current = queue.poll();
            class_2680 replaced = level.method_8320(current);
            // A position is marked visited even when it holds another block, so it is checked at
            // most once, and a non-matching block ends the spread in that direction.
            if (!visited.add(current) || !replaced.method_27852(class_2246.field_10316)) continue;
            level.method_8652(current, portal.method_11657(class_2423.field_11310, replaced.method_11654(class_2423.field_11310)), 18);
            filled++;
            // Every neighbour is queued unchecked; the visited and block checks run only when it
            // is polled.
            for (class_2350 direction : class_2350.values()) queue.add(current.method_10093(direction));
        }
    }

    public static void tickItemIgnition(class_1542 itemEntity) {
        // Only class_3218 levels go on; any other level returns at once.
        if (!(itemEntity.method_73183() instanceof class_3218 level)) {
            return;
        }

        // Runs at most on every fifth tick: field_6012 values of 0, 5 and 10 pass, while 1 to 4
        // return. The stack must also match keyOfTheUseless.
        if (itemEntity.field_6012 % 5 != 0 || !itemEntity.method_6983().method_31574(UselessContent.keyOfTheUseless)) {
            return;
        }

        // Ignition works only in field_25179 and in the USELISH dimension.
        if (level.method_27983() != class_1937.field_25179 && level.method_27983() != UselessContent.USELISH_DIMENSION_KEY) {
            return;
        }

        class_2338 pos = itemEntity.method_24515();

        // Tries field_11048 first, then field_11051; the first axis that yields a shape wins, and
        // the other is not tried.
        for (class_2350.class_2351 axis : new class_2350.class_2351[]{class_2350.class_2351.field_11048, class_2350.class_2351.field_11051}) {
            Optional<class_2424> shape = class_2424.method_30485(level, pos, axis);
            if (shape.isPresent()) {
                shape.get().method_10363(level);
                class_2680 portal = UselessContent.uselishPortal.method_9564();
                // The fill seeds only within one block of pos, so the item must lie next to or
                // inside the new shape for any block to be replaced.
                fillConnectedAir(level, pos, portal);
                level.method_8396(null, pos, class_3417.field_14981, class_3419.field_15245, 0.8F, 1.4F);

                // Removes one item from the stack and discards the entity once the stack is empty;
                // the return means one call ignites at most one frame.
                itemEntity.method_6983().method_7934(1);
                if (itemEntity.method_6983().method_7960()) {
                    itemEntity.method_31472();
                }
                return;
            }
        }
    }
}
