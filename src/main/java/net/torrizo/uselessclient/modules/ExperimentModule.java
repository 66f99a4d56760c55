/*
 * Base class for the experiment modules. It registers each one as hidden under the experiments
 * category, with a singleplayer note added to its description. A module counts as active only when
 * it is enabled, a local player exists, and an integrated server is running for which method_3860
 * is false. The registry calls handleStateChange every tick with that flag, and subclasses use
 * runForPlayer to act on the server-side player.
 */
package net.torrizo.uselessclient.modules;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_1132;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

public abstract class ExperimentModule
extends Module {
    protected ExperimentModule(String id, String displayName, String description, Supplier<class_1792> iconSupplier) {
        super(id, displayName, description + " (Singleplayer only)", iconSupplier, Category.EXPERIMENTS);
        this.hidden = true;
    }

    public static boolean isInSingleplayerGame() {
        class_1132 server = client.method_1576();
        return client.field_1724 != null && server != null && !server.method_3860();
    }

    @Override
    public boolean isActive() {
        return super.isActive() && ExperimentModule.isInSingleplayerGame();
    }

    /**
     * Default does nothing. Subclasses receive both true and false, so they can react to being
     * turned off.
     */
    public void handleStateChange(boolean active) {
    }

    // Runs the task on the integrated server thread with the server-side copy of the local player
    protected static void runForPlayer(Consumer<class_3222> task) {
        class_1132 server = client.method_1576();
        if (server == null || client.field_1724 == null) {
            return;
        }
        // The UUID is read on the calling thread and resolved on the server thread; if no matching
        // player is found there, the task is skipped without notice.
        UUID uuid = client.field_1724.method_5667();
        server.execute(() -> {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                task.accept(player);
            }
        });
    }
}
