/*
 * Rewrites a gamma value read inside class_765.method_3313. It wraps one method_41753 call and
 * substitutes a value decided by BrightnessModule from ModuleManager.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.torrizo.uselessclient.modules.BrightnessModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(targets = "net.minecraft.class_765")
public class LightmapMixin {
    /**
     * The slice starts at the class_315.method_42473 call, so ordinal 0 selects the first
     * method_41753 call after it, not any earlier one in the method.
     */
    @ModifyExpressionValue(
        method = "method_3313",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;", ordinal = 0),
        slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/class_315;method_42473()Lnet/minecraft/class_7172;"))
    )
    private Object uselessclient$gamma(Object gamma) {
        // The gamma option's value is replaced only when override exists and is fullbright or
        // custom; otherwise it passes through. Fullbright is 15.0, the slider's 1500 %.
        BrightnessModule override = ModuleManager.getModule(BrightnessModule.class);
        if (override == null || !(override.isFullbright() || override.isCustomBrightness())) return gamma;
        // Fullbright wins when both flags are set. Otherwise the percentage is divided by 100, so
        // 250 becomes 2.5. The double is boxed because the hook returns Object.
        return override.isFullbright() ? 15.0 : override.brightnessPercentage.getValue() / 100.0;
    }
}
