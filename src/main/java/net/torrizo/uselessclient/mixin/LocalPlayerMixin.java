/*
 * Stops the drop action when the drop-prevention module reports the held slot as locked. The head
 * injection tells the player why with a short message and returns false, so the vanilla drop logic
 * never runs.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_746;
import net.torrizo.uselessclient.modules.DropPreventionModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class LocalPlayerMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void useless$preventDrop(boolean dropEntireStack, CallbackInfoReturnable<Boolean> cir) {
        DropPreventionModule module = ModuleManager.getModule(DropPreventionModule.class);
        // A missing module (null lookup) counts as unlocked, so drops work normally whenever
        // DropPreventionModule is not registered.
        if (module != null && module.isHeldSlotLocked()) {
            class_746 self = (class_746) (Object) this;
            self.method_7353(class_2561.method_43470("§9[Useless] §fThis slot is locked (Drop Prevention)"), true);
            // Setting a return value on the cancellable callback ends the target method early, and
            // false is the result its caller sees.
            cir.setReturnValue(false);
        }
    }
}
