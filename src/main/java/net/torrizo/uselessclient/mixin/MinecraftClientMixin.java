/*
 * Calls a.b() at the end of each class_1600.method_2954 invocation, after the original body has
 * run.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_1600;
import net.torrizo.uselessclient.o.a;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1600.class)
public class MinecraftClientMixin {

    /**
     * TAIL places the call before the method's final return, so an earlier return inside
     * method_2954 skips it.
     */
    @Inject(method = "method_2954", at = @At("TAIL"))
    private void uselessclient$tick(CallbackInfo ci) {
        a.b();
    }
}
