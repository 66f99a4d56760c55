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
 * Lets channelInactive run only once per Replay Mod packet listener, so a recording is not
 * saved a second time on a repeated disconnect event.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "com.replaymod.recording.packet.PacketListener", remap = false)
public abstract class ReplayPacketListenerMixin {

	/**
	 * The flag is per listener instance, so each new listener gets its own first call.
	 */
	@Unique private boolean useless$finished;

	@Inject(method = "channelInactive", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
	private synchronized void useless$onlyOnce(CallbackInfo ci) {
		if (this.useless$finished) {
			UselessClient.LOGGER.warn("Replay Mod: recording was already saved - ignoring a second disconnect event");
			ci.cancel();
			return;
		}
		this.useless$finished = true;
	}
}
