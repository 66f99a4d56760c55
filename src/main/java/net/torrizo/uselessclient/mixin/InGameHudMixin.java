/*
 * After class_371.method_9420 finishes, draws through p.a, bracketed by class_2403 calls, using
 * one n kept per target instance.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_2403;
import net.minecraft.class_371;
import net.torrizo.uselessclient.o.n;
import net.torrizo.uselessclient.o.p;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_371.class)
public class InGameHudMixin {
    @Unique
    private final n uselessclient$graphics = new n();

    @Inject(method = "method_9420", at = @At("TAIL"))
    private void uselessclient$hud(float tickDelta, CallbackInfo ci) {
        // method_9791 and method_9792 are paired around p.a. The color call that follows sets all
        // four components to 1.0F once the pair has closed.
        class_2403.method_9791();
        p.a(uselessclient$graphics);
        class_2403.method_9792();
        class_2403.method_9825(1.0F, 1.0F, 1.0F, 1.0F);
        class_2403.method_9828();
    }
}
