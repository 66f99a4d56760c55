/*
 * Short-circuits the target's method_4854 at its start, returning field_60956 for every sound
 * while FastLaunch.isPendingShow() is true and letting the original run otherwise.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.torrizo.uselessclient.modules.FastLaunch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1140.class)
public abstract class FastLaunchSoundMixin {

    /**
     * Keeps sounds silent while Fast Launch is pending.
     */
    @Inject(method = "method_4854", at = @At("HEAD"), cancellable = true)
    private void useless$silent(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
        if (FastLaunch.isPendingShow()) {
            // Setting the return value cancels the method, so the sound is not handled further.
            cir.setReturnValue(class_1140.class_11518.field_60956);
        }
    }
}
