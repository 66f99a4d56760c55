/*
 * Replaces the class_1653 returned by class_1631.method_5726 with one built from the
 * "uselessclient" namespace and the string from x.a_7(), but only for one specific instance.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_1600;
import net.minecraft.class_1631;
import net.minecraft.class_1653;
import net.torrizo.uselessclient.o.x;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1631.class)
public class AbstractClientPlayerEntityMixin {
    @Inject(method = "method_5726", at = @At("RETURN"), cancellable = true)
    private void uselessclient$cape(CallbackInfoReturnable<class_1653> cir) {
        // The check is by identity against field_10310 of class_1600.method_2965(), so every other
        // instance keeps its original result.
        if ((Object) this != class_1600.method_2965().field_10310) return;
        String cape = x.a_7();
        // A null string leaves the original return value untouched.
        if (cape == null) return;
        cir.setReturnValue(new class_1653("uselessclient", cape));
    }
}
