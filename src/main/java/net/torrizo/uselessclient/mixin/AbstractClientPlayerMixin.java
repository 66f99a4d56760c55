/*
 * Replaces the return of class_742.method_3118 with a value built from FovChanger's settings
 * whenever that module exists and is active. It multiplies together separate factors for flying,
 * movement speed with sprint, swiftness and slowness, and drawing a bow. A separate branch returns
 * a fixed 0.1 instead. When the module is absent or inactive, the original method runs unchanged.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1294;
import net.minecraft.class_1802;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_742;
import net.torrizo.uselessclient.modules.FovChanger;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {
    @Inject(method = "method_3118", at = @At("HEAD"), cancellable = true)
    private void useless$fov(boolean firstPerson, float fov, CallbackInfoReturnable<Float> cir) {
        FovChanger fovMod = ModuleManager.getModule(FovChanger.class);
        if (fovMod == null || !fovMod.isActive()) {
            return;
        }
        class_742 player = (class_742) (Object) this;
        // With staticFov on, the flying and speed factors are skipped, but the bow zoom and the
        // 0.1 branch below still apply.
        float multiplier = 1.0F;
        if (!fovMod.staticFov.getValue()) {
            if (player.method_31549().field_7479) {
                multiplier *= 1.0F + 0.1F * fovMod.flyingModifier.getValue();
            }
            float walk = player.method_31549().method_7253();
            // A walk value of 0 would divide by zero, so the speed factor is skipped in that case.
            if (walk != 0.0F) {
                // Averages the attribute-to-walk ratio with 1: an attribute of 0.13 over a walk of
                // 0.1 gives (1.3 + 1) / 2 = 1.15.
                float speed = ((float) player.method_45325(class_5134.field_23719) / walk + 1.0F) / 2.0F;
                float factor = player.method_5624() ? fovMod.sprintModifier.getFloatValue() : 1.0F;
                if (player.method_6059(class_1294.field_5904)) {
                    factor *= fovMod.swiftnessModifier.getValue();
                }
                if (player.method_6059(class_1294.field_5909)) {
                    factor *= fovMod.slownessModifier.getValue();
                }
                // Scales only the part above 1. A speed of 1.15 with a factor of 2 gives 1 + 0.15
                // × 2 = 1.3; a factor of 0 leaves the multiplier unchanged.
                multiplier *= 1.0F + (speed - 1.0F) * factor;
            }
        }
        if (player.method_6115()) {
            if (player.method_6030().method_31574(class_1802.field_8102)) {
                // method_6048 is divided by 20 and capped at 1, so 10 gives 0.5 and anything from
                // 20 up gives 1.
                float use = Math.min(player.method_6048() / 20.0F, 1.0F);
                multiplier *= 1.0F - class_3532.method_27285(use) * 0.15F * fovMod.bowZoom.getValue();
            } else if (firstPerson && player.method_31550()) {
                // Returns a fixed 0.1 without applying the multiplier and without reaching the
                // final call.
                cir.setReturnValue(0.1F);
                return;
            }
        }
        cir.setReturnValue(class_3532.method_16439(fov, 1.0F, multiplier));
    }
}
