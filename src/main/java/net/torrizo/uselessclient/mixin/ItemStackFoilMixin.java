/*
 * Forces the glint check of a stack to report true when the Glint module's shinyPotions option is
 * on and the stack carries the class_9334.field_49651 component.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_9334;
import net.torrizo.uselessclient.modules.Glint;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public class ItemStackFoilMixin {

    @Inject(method = "method_7958", at = @At("HEAD"), cancellable = true)
    private void useless$shinyPots(CallbackInfoReturnable<Boolean> cir) {
        class_1799 stack = (class_1799) (Object) this;
        // Stacks without that component return immediately, before any module lookup, and keep the
        // normal result.
        if (!stack.method_57826(class_9334.field_49651)) return;
        Glint mod = ModuleManager.getModule(Glint.class);
        // Setting the return value at HEAD skips the original check; in every other case the check
        // runs unchanged.
        if (mod != null && mod.isActive() && mod.shinyPotions.get()) cir.setReturnValue(true);
    }
}
