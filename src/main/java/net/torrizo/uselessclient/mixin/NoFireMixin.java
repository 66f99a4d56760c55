/*
 * Hides or lowers the fire overlay drawn by class_4603.method_23070. The head hook either cancels
 * the draw or pushes the pose stack and shifts it down, and the tail hook pops that entry.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;
import net.torrizo.uselessclient.modules.NoFireModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public class NoFireMixin {

    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
    private static void useless$noFire(class_4587 stack, class_4597 buffer,
                                       class_1058 sprite, CallbackInfo ci) {
        // The push and pop stay paired. Cancelling returns before the TAIL injection point, so no
        // pop runs, while an uncancelled draw pushes here and pops at the tail.
        if (NoFireModule.shouldHideFire()) {
            ci.cancel();
        } else {
            stack.method_22903();
            // The offset is negated on the Y axis, so an offset of 0.2 translates the overlay by
            // -0.2, moving it down.
            stack.method_46416(0f, -NoFireModule.getFireOffset(), 0f);
        }
    }

    @Inject(method = "method_23070", at = @At("TAIL"))
    private static void useless$fireHeightEnd(class_4587 stack, class_4597 buffer,
                                              class_1058 sprite, CallbackInfo ci) {
        // Pops the entry pushed by the head hook, so the lowered transform does not leak into
        // later rendering.
        stack.method_22909();
    }
}
