// Stand-in for Fabric API's ClientLifecycleEvents: fired by the host once the client has started and when it stops.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientLifecycleEvents {
    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>(list -> client -> {
        for (ClientStarted listener : list) {
            listener.onClientStarted(client);
        }
    });
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(list -> client -> {
        for (ClientStopping listener : list) {
            listener.onClientStopping(client);
        }
    });

    private ClientLifecycleEvents() {}

    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(class_310 client);
    }

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(class_310 client);
    }
}
