/*
 * Injects at the head of class_412's static method_36877, so LastServer.remember receives the
 * parent screen, address and server info each time that method is called, before its own body
 * runs.
 */
package net.torrizo.sessionkeeper.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;
import net.torrizo.sessionkeeper.LastServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Remembers the last server whenever a connection is started. */
@Environment(EnvType.CLIENT)
@Mixin(class_412.class)
public class ConnectScreenMixin {

	/**
	 * The handler is static because its target is, and its parameters mirror the target's,
	 * followed by CallbackInfo.
	 */
	@Inject(method = "method_36877", at = @At("HEAD"))
	private static void sessionkeeper$rememberServer(
			class_437 parent, class_310 mc, class_639 address, class_642 info,
			boolean isQuickPlay, class_9112 transferState, CallbackInfo ci) {
		LastServer.remember(parent, address, info);
	}
}
