/*
 * Scales the field_19988 value read in class_4112.method_18239 by the factor from T.a_8().
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_4112;
import net.torrizo.uselessclient.o.T;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4112.class)
public class MouseMixin {
    @ModifyExpressionValue(
        method = "method_18239",
        at = @At(value = "FIELD", target = "Lnet/minecraft/class_347;field_19988:D")
    )
    private double uselessclient$sensitivity(double sensitivity) {
        // With no ordinal, every read of that field in the method is scaled. A factor of 0.5 turns
        // 0.8 into 0.4, and 1.0 leaves it unchanged.
        return sensitivity * T.a_8();
    }
}
