package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9112;
import net.torrizo.uselessclient.modules.AntiCheat;
import net.torrizo.uselessclient.modules.LoadingScreen;
import net.torrizo.uselessclient.modules.ServerTracker;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the connecting screen: anti-cheat blocking, remembering the
 * connection target and the custom loading screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_412.class)
public abstract class ConnectScreenMixin {

    /**
     * Supplies the second text line of the custom loading screen.
     */
    @Shadow private class_2561 field_2413;

    /**
     * Stops connecting when the Useless Anti-Cheat holds unresolved violations
     * or a permanent ban, showing a disconnect screen instead.
     */
    @Inject(method = "method_36877", at = @At("HEAD"), cancellable = true)
    private static void useless$antiCheat(class_437 parent, class_310 client, class_639 address,
                                          class_642 info, boolean quickPlay, @Nullable class_9112 cookies, CallbackInfo ci) {
        // noCheatTestPresent lifts the block only for violations; a permanent ban blocks
        // regardless.
        if ((AntiCheat.hasViolations() && !AntiCheat.noCheatTestPresent) || AntiCheat.isPermanentlyBanned()) {
            client.method_1507(new class_419(parent,
                    class_2561.method_43470("Kicked by Useless Anti-Cheat"),
                    class_2561.method_43470(AntiCheat.getBanMessage())));
            // Cancelling at HEAD of the static method stops the connection attempt, leaving the
            // disconnect screen set above in place.
            ci.cancel();
        }
    }

    /**
     * Records the connection target for reconnection and the server tracker.
     */
    @Inject(method = "method_36877", at = @At("HEAD"))
    private static void useless$remember(class_437 parent, class_310 client, class_639 address,
                                         class_642 info, boolean quickPlay, @Nullable class_9112 cookies, CallbackInfo ci) {
        // Not cancellable: records the parent, address and server info each time this method is
        // entered.
        ServerTracker.track(parent, address, info);
    }

    /**
     * Renders the Useless loading screen in place of the vanilla connecting
     * background while widgets stay drawn on top of it.
     */
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void useless$render(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // When shouldSkipLoading is false, the original rendering runs untouched.
        if (!LoadingScreen.shouldSkipLoading()) {
            return;
        }
        // Because the original body is cancelled, the screen's widgets must be drawn here
        // explicitly through the accessor.
        ci.cancel();
        class_412 self = (class_412) (Object) this;
        LoadingScreen.drawLoadingScreen(context, self.field_22789, self.field_22790,
                "Joining server", this.field_2413.getString(), -1.0f);
        LoadingScreen.drawWidgets(context, ((ScreenAccessor) self).useless$renderables(), mouseX, mouseY, delta);
    }
}
