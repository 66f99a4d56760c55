/*
 * Wraps the call in method_3211 that writes fog values into a uniform buffer, rewriting the start
 * and end distances before passing them to the original call. The camera argument of method_3211
 * is captured to find which fluid it is in. Color, sky and cloud values pass through unchanged,
 * and with the module absent or inactive every argument is forwarded untouched.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_758;
import net.torrizo.uselessclient.modules.CustomFog;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public class FogRendererMixin {

    /**
     * Adjusts the fog parameters uploaded to the fog uniform buffer based on
     * the fluid the camera is submerged in and the custom fog settings.
     */
    @WrapOperation(
            method = "method_3211",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V")
    )
    private void useless$fog(class_758 renderer, ByteBuffer buffer, int position, Vector4f color,
                             float environmentalStart, float environmentalEnd,
                             float renderDistanceStart, float renderDistanceEnd,
                             float skyEnd, float cloudEnd, Operation<Void> original,
                             @Local(argsOnly = true) class_4184 camera) {
        CustomFog module = ModuleManager.getModule(CustomFog.class);
        if (module != null && module.isActive()) {
            class_5636 fluid = camera.method_19334();
            // True for field_27886 with clearWater, field_27885 with clearLava, field_27888 or
            // field_60563 with noFog, or field_27888 with noBlindness; any other fluid keeps its
            // environmental fog.
            boolean clearFluid = (fluid == class_5636.field_27886 && module.clearWater.getValue())
                    || (fluid == class_5636.field_27885 && module.clearLava.getValue())
                    || ((fluid == class_5636.field_27888 || fluid == class_5636.field_60563) && module.noFog.getValue())
                    || (module.noBlindness.getValue() && fluid == class_5636.field_27888);

            if (clearFluid) {
                // Pushing the environmental fog range far out removes it.
                environmentalStart = 1000000.0f;
                // End is kept one unit past start so the range stays non-empty.
                environmentalEnd = 1000001.0f;
            }
            if (module.noFog.getValue()) {
                // Stretch the terrain fog range past the draw distance.
                renderDistanceStart = renderDistanceEnd * 4.0f;
                renderDistanceEnd = renderDistanceEnd * 4.0f + 1.0f;
            }
        }
        // Reached on every path, so the buffer is always written, whether with changed or original
        // values.
        original.call(renderer, buffer, position, color, environmentalStart, environmentalEnd,
                renderDistanceStart, renderDistanceEnd, skyEnd, cloudEnd);
    }
}
