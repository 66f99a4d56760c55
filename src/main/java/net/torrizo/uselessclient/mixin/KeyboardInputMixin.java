/*
 * Post-processes keyboard input for each tick. While freecam is active, the input record and move
 * vector are overwritten after the tick with the constants class_10185.field_54098 and
 * class_241.field_1340. Two of the seven boolean arguments used to build the input record are
 * OR-ed with ToggleSprintHud state.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10185;
import net.minecraft.class_241;
import net.minecraft.class_743;
import net.minecraft.class_744;
import net.torrizo.uselessclient.modules.FreecamModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ToggleSprintHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public class KeyboardInputMixin
{
    /**
     * Runs at TAIL, so it overrides whatever the tick just computed. It is skipped when the module
     * is missing or isFreecamActive() is false.
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void useless$freecam(CallbackInfo ci)
    {
        FreecamModule freecam = ModuleManager.getModule(FreecamModule.class);
        if (freecam == null || !freecam.isFreecamActive())
            return;
        class_744 self = (class_744)(Object)this;
        self.field_54155 = class_10185.field_54098;
        ((ClientInputAccessor)(Object)self).useless$setMoveVector(class_241.field_1340);
    }

    /**
     * Argument 5 of the seven booleans is OR-ed with isSneaking(), so the module can turn it on
     * but never clear a held key.
     */
    @ModifyArg(method = "method_3129", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10185;<init>(ZZZZZZZ)V"), index = 5)
    private boolean useless$toggleSneak(boolean original)
    {
        ToggleSprintHud mod = ModuleManager.getModule(ToggleSprintHud.class);
        return original || (mod != null && mod.isSneaking());
    }

    /**
     * Argument 6 is OR-ed with isSprinting() in the same way; a missing module leaves the original
     * value.
     */
    @ModifyArg(method = "method_3129", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10185;<init>(ZZZZZZZ)V"), index = 6)
    private boolean useless$toggleSprint(boolean original)
    {
        ToggleSprintHud mod = ModuleManager.getModule(ToggleSprintHud.class);
        return original || (mod != null && mod.isSprinting());
    }
}
