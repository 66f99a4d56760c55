package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_4226;
import net.torrizo.uselessclient.o.U;
import net.torrizo.uselessclient.o.f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4226.class)
public class LightmapMixin {
    @ModifyExpressionValue(
        method = "method_19171",
        at = @At(value = "FIELD", target = "Lnet/minecraft/class_347;field_19985:D")
    )
    private double uselessclient$gamma(double gamma) {
        // The value read from field_19985 is replaced only when override exists and override.b()
        // is true; otherwise it passes through.
        U override = f.a(U.class);
        if (override == null || !override.b()) return gamma;
        return override.a_7();
    }
}
