/*
 * Takes over the render method of class_424 when LoadingScreen.shouldSkipLoading() holds: the
 * vanilla body is cancelled at its head and LoadingScreen draws its own screen using this
 * instance's field_22789, field_22790 and title string.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_424;
import net.torrizo.uselessclient.modules.LoadingScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the custom loading screen, with the screen's title, in place of the
 * generic message screen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_424.class)
public abstract class GenericMessageScreenMixin {

    /**
     * With require = 0 a missing method_25394 does not stop the game from starting; the hook then
     * simply never applies.
     */
    @Inject(
            method = "method_25394",
            at = @At("HEAD"),
            cancellable = true,
            require = 0
    )
    private void useless$render(class_332 context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        // When the check fails the vanilla render runs untouched.
        if (!LoadingScreen.shouldSkipLoading()) return;
        ci.cancel();
        // The cast through Object is how a mixin reaches its target type; at runtime this is the
        // class_424 instance.
        class_424 screen = (class_424) (Object) this;
        LoadingScreen.drawLoadingScreen(
                context,
                screen.field_22789,
                screen.field_22790,
                screen.method_25440().getString(),
                "",
                -1.0f
        );
    }
}
