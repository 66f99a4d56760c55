package net.torrizo.sessionkeeper;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client-side entrypoint. Only ever runs on the client. */
@Environment(EnvType.CLIENT)
public final class SessionKeeperClient implements ClientModInitializer {

	public static final String MOD_ID = "sessionkeeper";
	public static final Logger LOG = LoggerFactory.getLogger("SessionKeeper");

	/**
	 * Static so mixin code can reach the instance through keeper().
	 */
	private static SessionKeeper keeper;

	/** The live keeper, or {@code null} before the client entrypoint has run. */
	public static SessionKeeper keeper() {
		return keeper;
	}

	@Override
	public void onInitializeClient() {
		SessionConfig config = SessionConfig.load();
		// Must be assigned before the CLIENT_STARTED callback below, because the lambda reads this
		// field only when the event fires.
		keeper = new SessionKeeper(config, CredentialStore.load());
		SessionCommands.register(keeper);

		// Begin watching the session once the client is fully started.
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> keeper.start());

		// The placeholder "YOUR_CLIENT_ID" is logged as "default"; any other value counts as the
		// user's own app.
		LOG.info("Session Keeper loaded (client ID: {}).",
				"YOUR_CLIENT_ID".equals(config.clientId) ? "default" : "own Azure app");
	}
}
