/*
 * Hooks two class_1007 methods to feed emotes and shield colors into the render state. At the end
 * of extraction from a class_11890 into a class_10055, EmoteManager applies the player pose and
 * the color from ShieldColorsModule is stored on the state through ShieldOverlayAccessor. At the
 * end of method_4212, EmoteManager applies the root pose to the matrix stack using that same
 * state.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4587;
import net.torrizo.uselessclient.modules.EmoteManager;
import net.torrizo.uselessclient.modules.ShieldColorsModule;
import net.torrizo.uselessclient.modules.ShieldOverlayAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class AvatarRendererMixin {

    /**
     * Runs at TAIL, so the emote root transform lands on top of whatever method_4212 already
     * applied to the stack.
     */
    @Inject(method = "method_4212(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;FF)V", at = @At("TAIL"))
    private void useless$emoteRoot(class_10055 state, class_4587 stack, float yaw, float weight, CallbackInfo ci) {
        EmoteManager.applyRootPose(state, stack);
    }

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("TAIL"))
    private void useless$emoteExtract(class_11890 entity, class_10055 state, float delta, CallbackInfo ci) {
        // Pose first, then the shield color; the cast below works because AvatarRenderStateMixin
        // adds ShieldOverlayAccessor to every class_10055.
        EmoteManager.applyPlayerPose(entity, state);

        // Prefer the offhand item when it is a shield, otherwise use the main hand
        class_1799 held = entity.method_6079().method_31574(class_1802.field_8255)
                ? entity.method_6079()
                : entity.method_6047();
        ((ShieldOverlayAccessor) state).useless$setShieldOverlay(ShieldColorsModule.getShieldColor(entity, held));
    }
}
