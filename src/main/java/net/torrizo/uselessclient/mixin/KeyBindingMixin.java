/*
 * Two hooks on class_327. A static one at the head of method_18167 forwards event.method_18159()
 * to ae.a for one event kind only. The other, at the return of method_6619, can turn a false
 * result into true for two specific keys when the R module asks for it.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_1600;
import net.minecraft.class_327;
import net.minecraft.class_4107;
import net.torrizo.uselessclient.o.R;
import net.torrizo.uselessclient.o.aa;
import net.torrizo.uselessclient.o.ae;
import net.torrizo.uselessclient.o.f;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_327.class)
public class KeyBindingMixin {
    @Inject(method = "method_18167", at = @At("HEAD"))
    private static void uselessclient$click(class_4107.class_4108 event, CallbackInfo ci) {
        // Any event whose method_18158() is not class_4109.field_19918 returns before ae.a is
        // called.
        if (event.method_18158() != class_4107.class_4109.field_19918) return;

        ae.a(event.method_18159());
    }

    @Inject(method = "method_6619", at = @At("RETURN"), cancellable = true)
    private void uselessclient$toggle(CallbackInfoReturnable<Boolean> cir) {
        // A true result is never overridden, and a true aa.a_3 skips the override entirely.
        if (cir.getReturnValue() || aa.a_3) return;

        class_1600 mc = class_1600.method_2965();
        R module = f.a(R.class);
        // Needs a registered R, a non-null field_3823 and a null field_3816. If any of these
        // fails, the false result stands.
        if (module == null || mc.field_3823 == null || mc.field_3816 != null) return;

        // Report the key as pressed while the module holds it
        Object self = this;
        // Because && binds tighter than ||, each key is paired with its own flag: field_7657 with
        // d_2() and field_939 with e_2().
        if (self == mc.field_3823.field_7657 && module.d_2()
                || self == mc.field_3823.field_939 && module.e_2()) {
            cir.setReturnValue(true);
        }
    }
}
