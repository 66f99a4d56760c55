/*
 * Periodically spawns a set number of entities at random points above the local player on the
 * integrated server, and tracks them in a bounded queue so that the oldest are removed first. Each
 * call from ExperimentRegistry.tickModules counts up to the interval, then schedules the spawn
 * through runForPlayer on the server thread. On an inactive call with cleanup on, the queue is
 * copied and cleared at once, and each copied entity is passed to method_31472 on the server
 * thread; with cleanup off, the queue is kept.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;

public class ChickenRainModule
extends ExperimentModule {
    private final SliderSetting interval = this.addSlider("every", "Every", 2.0, 0.5, 10.0, 0.5, " s");
    private final SliderSetting chickensPerDrop = this.addPlainSlider("amount", "Chickens per drop", 3.0, 1.0, 10.0, 1.0);
    private final BooleanSetting removeOnDisable = this.addBooleanSetting("cleanup", "Remove chickens when turned off", true);
    private static final int MAX_CHICKENS = 60;
    /**
     * Oldest spawn at the head, newest at the tail. It is filled and trimmed inside the
     * server-thread task and cleared by the inactive branch of handleStateChange.
     */
    private final Deque<class_1297> chickens = new ArrayDeque<class_1297>();
    /**
     * Counts active calls since the last drop; reset to zero on each drop and on every inactive
     * call.
     */
    private int tickCounter;

    public ChickenRainModule() {
        super("exp_chicken_rain", "Chicken Rain", "It's raining chickens. Hallelujah", () -> class_1802.field_8803);
    }

    @Override
    public void handleStateChange(boolean active) {
        if (!active) {
            if (!this.chickens.isEmpty() && this.removeOnDisable.isOn()) {
                // The copy lets the deque be emptied now while removal runs later on the server
                // thread; the deferred task would otherwise see an empty deque.
                ArrayDeque<class_1297> copy = new ArrayDeque<class_1297>(this.chickens);
                this.chickens.clear();
                class_1132 server = client.method_1576();
                if (server != null) {
                    server.execute(() -> copy.forEach(class_1297::method_31472));
                }
            }
            this.tickCounter = 0;
            return;
        }
        // The slider is in seconds at 20 ticks each, so with 2.0 s the counter returns early for
        // counts 1 to 39 and drops on the 40th active call.
        if (++this.tickCounter < this.interval.getValue().doubleValue() * 20.0) {
            return;
        }
        this.tickCounter = 0;
        int perDrop = this.chickensPerDrop.getValue().intValue();
        this.runForPlayer(player -> {
            class_3218 world = player.method_51469();
            for (int i = 0; i < perDrop; ++i) {
                // Random point on a ring 2-10 blocks around the player, 15-20 blocks above
                double angle = world.field_9229.method_43058() * Math.PI * 2.0;
                double distance = 2.0 + world.field_9229.method_43058() * 8.0;
                class_2338 pos = class_2338.method_49637(player.method_23317() + Math.cos(angle) * distance, player.method_23318() + 15.0 + (double)world.field_9229.method_43048(6), player.method_23321() + Math.sin(angle) * distance);
                class_1297 chicken = class_1299.field_6132.method_47821(world, pos, class_3730.field_16462);
                if (chicken == null) continue;
                this.chickens.addLast(chicken);
            }
            // Trims to 60 entries, the MAX_CHICKENS value, by passing the oldest ones to
            // method_31472.
            while (this.chickens.size() > 60) {
                this.chickens.removeFirst().method_31472();
            }
            // Then drops every tracked entry for which method_31481 is true.
            this.chickens.removeIf(class_1297::method_31481);
        });
    }
}
