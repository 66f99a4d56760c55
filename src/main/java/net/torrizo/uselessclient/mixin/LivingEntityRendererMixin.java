/*
 * Overrides two boolean checks of the living entity renderer. For nametag visibility,
 * NametagsModule can force the answer off for all entities or on for the client's own entity. A
 * second check can be turned true by UpsideDownMobs.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_922;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.NametagsModule;
import net.torrizo.uselessclient.modules.UpsideDownMobs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class LivingEntityRendererMixin {

    @Inject(method = "method_4055(Lnet/minecraft/class_1309;D)Z", at = @At("HEAD"), cancellable = true)
    private void useless$ownNametag(class_1309 e, double dist, CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = class_310.method_1551();
        NametagsModule mod = ModuleManager.getModule(NametagsModule.class);
        // nametagsHidden is checked first, so it wins over showOwnNametag.
        if (mod != null && mod.isActive() && mod.nametagsHidden) { cir.setReturnValue(false); return; }
        // The own tag is forced on only when the entity is field_1724,
        // method_31044().method_31034() is false and field_1842 is false; otherwise the original
        // check decides.
        if (mod != null && mod.isActive() && mod.showOwnNametag.get()
                && e == mc.field_1724
                && !mc.field_1690.method_31044().method_31034()
                && !mc.field_1690.field_1842) cir.setReturnValue(true);
    }

    /**
     * require = 0 stops a failed injection from being treated as an error; the hook then simply
     * never runs.
     */
    @Inject(method = "method_38563(Lnet/minecraft/class_1309;)Z", at = @At("RETURN"), cancellable = true, require = 0)
    private void useless$upsideDown(class_1309 e, CallbackInfoReturnable<Boolean> cir) {
        // Only a false result can be flipped; a true result is left alone.
        if (!cir.getReturnValueZ() && UpsideDownMobs.shouldFlip(e)) cir.setReturnValue(true);
    }
}
