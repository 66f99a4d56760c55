// Stand-in for Fabric API's ClientPlayConnectionEvents: fired when the client joins a world or server and when it leaves.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

/**
 * Unlike Fabric API, this stub has no INIT event, only JOIN and DISCONNECT, and these fire only
 * when the host invokes them.
 */
public final class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(list -> (handler, sender, client) -> {
        for (Join listener : list) {
            listener.onPlayReady(handler, sender, client);
        }
    });
    public static final Event<Disconnect> DISCONNECT = new Event<>(list -> (handler, client) -> {
        for (Disconnect listener : list) {
            listener.onPlayDisconnect(handler, client);
        }
    });

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
