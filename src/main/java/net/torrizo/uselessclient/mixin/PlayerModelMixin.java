/*
 * Runs at the end of class_591.method_62110, after the model has taken its per-frame state. It
 * applies the emote pose and then big-head scaling to the same model, so both override the vanilla
 * pose for that frame. Because the emote runs first, the head change is applied on top of the
 * emote pose.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_591;
import net.torrizo.uselessclient.modules.BigHeadsModule;
import net.torrizo.uselessclient.modules.EmoteManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_591.class)
public class PlayerModelMixin {

    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("TAIL"))
    private void useless$emote(class_10055 state, CallbackInfo ci) {
        EmoteManager.applyModelPose((class_591) (Object) this, state);
        BigHeadsModule.applyBigHeads((class_591) (Object) this);
    }
}
