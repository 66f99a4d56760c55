/*
 * After each call to method_5773 on a class_1542, hands that entity to
 * ItemPortalIgniter.tickItemIgnition.
 */
package net.torrizo.uselessclient.contentmixin;

import net.minecraft.class_1542;
import net.torrizo.uselessclient.modules.ItemPortalIgniter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class ItemEntityMixin {
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void useless$uselishKey(CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a subtype of
        // class_1542 at compile time.
        ItemPortalIgniter.tickItemIgnition((class_1542) (Object) this);
    }
}
