/*
 * Cancels a class_759 method at its start whenever X.a_6() returns true, skipping its whole body.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_759;
import net.torrizo.uselessclient.o.X;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the fire overlay while the no-fire toggle is enabled.
 */
@Mixin(class_759.class)
public class NoFireOverlayMixin {
    /**
     * cancellable = true is what permits the ci.cancel() call below.
     */
    @Inject(method = "method_3236", at = @At("HEAD"), cancellable = true)
    private void uselessclient$noFire(CallbackInfo ci) {
        // On false, the target method runs unchanged.
        if (X.a_6()) ci.cancel();
    }

}
