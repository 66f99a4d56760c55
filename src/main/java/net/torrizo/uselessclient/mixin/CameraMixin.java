/*
 * Reworks the camera setup in class_4184.method_19321 for two modules. While PerspectiveModule is
 * active, the yaw and pitch read from the entity are replaced by the module's own values, so the
 * camera can look around on its own. CameraDistance scales the desired distance passed to
 * method_19318 and, with no-clip enabled, makes that method return the distance unchanged. Because
 * the argument is rewritten before the call, the no-clip hook receives the already scaled
 * distance.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4184;
import net.torrizo.uselessclient.modules.CameraDistance;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.PerspectiveModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public class CameraMixin {

    /**
     * Wraps only this call inside method_19321; with the module missing or inactive, the entity's
     * own yaw is fetched as usual.
     */
    @WrapOperation(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5705(F)F"))
    private float useless$freelookYaw(class_1297 entity, float delta, Operation<Float> original) {
        PerspectiveModule perspective = ModuleManager.getModule(PerspectiveModule.class);
        return perspective != null && perspective.active ? perspective.yaw : original.call(entity, delta);
    }

    /**
     * Same pattern as the yaw hook, applied to pitch.
     */
    @WrapOperation(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5695(F)F"))
    private float useless$freelookPitch(class_1297 entity, float delta, Operation<Float> original) {
        PerspectiveModule perspective = ModuleManager.getModule(PerspectiveModule.class);
        return perspective != null && perspective.active ? perspective.pitch : original.call(entity, delta);
    }

    @ModifyArg(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F"))
    private float useless$distance(float desired) {
        CameraDistance module = ModuleManager.getModule(CameraDistance.class);

        if (module == null || !module.isActive()) {
            return desired;
        }

        // Treats 4 as the base distance: desired 4.0 with a setting of 6 gives 6.0, and desired
        // 2.0 gives 3.0, so any scaling already folded into desired is kept.
        return desired / 4.0F * module.thirdPersonDistance.get();
    }

    @Inject(method = "method_19318", at = @At("HEAD"), cancellable = true)
    private void useless$noClip(float desired, CallbackInfoReturnable<Float> cir) {
        CameraDistance module = ModuleManager.getModule(CameraDistance.class);

        // Setting the return value at HEAD skips method_19318's own body, so the scaled distance
        // is used as is.
        if (module != null && module.isActive() && module.thirdPersonNoClip.get()) {
            cir.setReturnValue(desired);
        }
    }
}
