package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.torrizo.uselessclient.UselessClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Replay Mod's startup file scan while a recording is running, because the scan
 * would move the live recording's files.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com.replaymod.core.files.ReplayFilesService", remap = false)
public abstract class ReplayFilesServiceMixin {

	@Inject(method = "initialScan", at = @At("HEAD"), cancellable = true, remap = false,
			require = 0)
	private void useless$skipScanWhileRecording(CallbackInfo ci) {
		if (!useless$recording()) return;
		UselessClient.LOGGER.warn("Replay Mod: startup scan skipped because a recording is already running (it would move the live recording's files)");
		ci.cancel();
	}

	/**
	 * Looks up via reflection whether Replay Mod's connection event handler has a packet
	 * listener, i.e. whether a recording is running. Any failure counts as not recording.
	 */
	@Unique
	private static boolean useless$recording() {
		try {
			// Reflection keeps Replay Mod optional. A missing class, field or method throws, and
			// the catch below treats that as not recording.
			Class<?> modClass = Class.forName("com.replaymod.recording.ReplayModRecording");
			Object instance = modClass.getField("instance").get(null);
			if (instance == null) return false;
			Object handler = modClass.getMethod("getConnectionEventHandler").invoke(instance);
			// Both the handler and its packet listener must be non-null to count as recording.
			return handler != null
					&& handler.getClass().getMethod("getPacketListener").invoke(handler) != null;
		} catch (Throwable ignored) {
			return false;
		}
	}
}
