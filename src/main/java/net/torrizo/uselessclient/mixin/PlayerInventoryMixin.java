/*
 * Gives a registered T the chance to consume scroll input before class_987.method_15920 runs.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_987;
import net.torrizo.uselessclient.o.T;
import net.torrizo.uselessclient.o.f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_987.class)
public class PlayerInventoryMixin {
    @Inject(method = "method_15920", at = @At("HEAD"), cancellable = true)
    private void uselessclient$zoomScroll(double scrollAmount, CallbackInfo ci) {
        T zoom = f.a(T.class);
        // The amount is reduced to its sign, so 3.0 passes 1, -0.5 passes -1 and 0 passes 0. A
        // true result from T.a cancels the original method.
        if (zoom != null && zoom.a((int) Math.signum(scrollAmount))) {
            ci.cancel();
        }
    }
}
