/*
 * Cancels method_3172 of class_757 at its head whenever FreecamModule reports freecam active, so
 * that call draws nothing; otherwise the method runs as usual.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;
import net.torrizo.uselessclient.modules.FreecamModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class GameRendererFreecamMixin {

    @Inject(
            method = "method_3172",
            at = @At("HEAD"),
            cancellable = true
    )

    private void useless$noHandInFreecam(float tickDelta, boolean isLeft, Matrix4f matrix, CallbackInfo ci) {
        FreecamModule freecam = ModuleManager.getModule(FreecamModule.class);
        // A missing module counts as off and leaves vanilla behaviour in place.
        if (freecam == null || !freecam.isFreecamActive()) return;
        // Cancelling at HEAD skips the whole method body, not just part of it.
        ci.cancel();
    }
}
