package net.torrizo.sessionkeeper.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_8667;
import net.torrizo.sessionkeeper.LastServer;
import net.torrizo.sessionkeeper.SessionKeeper;
import net.torrizo.sessionkeeper.SessionKeeperClient;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a one-click "refresh & reconnect" button to the disconnect screen.
 * Injecting at the {@code init} TAIL means we run after vanilla has built
 * its layout, so our button can be added to it.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_419.class)
public abstract class DisconnectedScreenMixin extends class_437 {

	/**
	 * Shadowed so the new button joins the screen's existing layout instead of being positioned by
	 * hand.
	 */
	@Shadow @Final private class_8667 field_44552;

	/**
	 * Exists only to satisfy the superclass constructor; this mixin class itself is never
	 * constructed.
	 */
	protected DisconnectedScreenMixin(class_2561 title) {
		super(title);
	}

	@Inject(method = "method_25426", at = @At("TAIL"))
	private void sessionkeeper$addRefreshButton(CallbackInfo ci) {
		SessionKeeper keeper = SessionKeeperClient.keeper();
		if (keeper == null || !keeper.credentials().hasToken() || !LastServer.canReconnect()) {
			return; // nothing worth reconnecting to yet
		}

		class_4185 refresh = class_4185.method_46430(
				class_2561.method_43470("Refresh token & reconnect"),
				b -> sessionkeeper$run(keeper, b))
				.method_46432(220)
				.method_46431();

		// Add to the vanilla layout, register the widget and reposition everything.
		this.field_44552.method_52736(refresh);
		this.method_37063(refresh);
		// Must follow the two calls above, otherwise the new button is left out of the
		// repositioning.
		this.method_48640();
	}

	private void sessionkeeper$run(SessionKeeper keeper, class_4185 button) {
		// Cleared here and set back only in the fallback branch below, so it stays cleared
		// whenever a reconnect follows.
		button.field_22763 = false;
		button.method_25355(class_2561.method_43470("Refreshing session …"));
		// The future may complete on any thread, so the widget and screen changes are queued
		// through mc.execute.
		keeper.refreshNow(true).thenAccept(ok -> {
			class_310 mc = class_310.method_1551();
			if (mc == null) {
				return;
			}
			mc.execute(() -> {
				// Checked again because the remembered server may have changed while the refresh
				// was running.
				if (ok && LastServer.canReconnect()) {
					LastServer.reconnect();
				} else {
					button.field_22763 = true;
					button.method_25355(class_2561.method_43470(
							ok ? "Refreshed – press again to connect" : "Failed – try again"));
				}
			});
		});
	}
}
