/*
 * Injects into class_304 at two points. Before the static method_1420 runs, mouse-category key
 * codes are passed to ag.a. After method_1434 returns false, the result can be forced to true for
 * two option keys.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.torrizo.uselessclient.o.S;
import net.torrizo.uselessclient.o.ab;
import net.torrizo.uselessclient.o.ag;
import net.torrizo.uselessclient.o.f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_304.class)
public class KeyMappingMixin {
    @Inject(method = "method_1420", at = @At("HEAD"))
    private static void uselessclient$click(class_3675.class_306 key, CallbackInfo info){
        // Only keys of category field_1672 are forwarded. The original handler still runs for
        // every key because nothing is cancelled.
        if (key.method_1442() == class_3675.class_307.field_1672) {
            ag.a(key.method_1444());
        }
    }

    // Reports the sprint or sneak key as held while the module keeps it toggled on
    @Inject(method = "method_1434", at = @At("RETURN"), cancellable = true)
    private void uselessclient$toggle(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) return;
        if (ab.a_3) return;
        class_310 mc = class_310.method_1551();
        S toggleModule = f.a(S.class);
        // Exits when f.a finds no S, options are unset, or field_1755 is non-null, so nothing is
        // forced then.
        if (toggleModule == null || mc.field_1690 == null || mc.field_1755 != null) return;
        // Going through Object lets this mixin instance be compared by identity with the class_304
        // fields held in options.
        Object self = this;
        if (self == mc.field_1690.field_1867 && toggleModule.d_2()
            || self == mc.field_1690.field_1832 && toggleModule.e_2()) {
            cir.setReturnValue(true);
        }
    }
}
