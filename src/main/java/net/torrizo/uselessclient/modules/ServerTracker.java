/*
 * Remembers the screen, handler and server info last passed to track, so that reconnect can reuse
 * them. When the address is not blank, track also saves it and a display name to the global
 * settings.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;

public final class ServerTracker {
	private static class_437 screen;
	private static class_639 handler;
	private static class_642 serverInfo;

	private ServerTracker() {
	}

	public static void track(class_437 screen, class_639 handler, class_642 serverInfo) {
		ServerTracker.screen = screen;
		ServerTracker.handler = handler;
		ServerTracker.serverInfo = serverInfo;
		if (serverInfo != null && serverInfo.field_3761 != null && !serverInfo.field_3761.isBlank()) {
			Settings.globalSettings.addProperty("lastServerIp", serverInfo.field_3761);
			// A blank or missing name falls back to the address.
			Settings.globalSettings.addProperty("lastServerName", serverInfo.field_3752 != null && !serverInfo.field_3752.isBlank() ? serverInfo.field_3752 : serverInfo.field_3761);
			Settings.save();
		}
	}

	public static boolean isConnected() {
		// Only the handler and server info are checked here; the stored screen may still be null.
		return handler != null && serverInfo != null;
	}

	public static void reconnect() {
		// Reconnects with exactly the objects the last track call stored, passing false and null
		// as the final two arguments.
		if (isConnected())
			class_412.method_36877(screen, class_310.method_1551(), handler, serverInfo, false, null);
	}
}
