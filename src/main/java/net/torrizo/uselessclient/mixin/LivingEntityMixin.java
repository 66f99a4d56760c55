/*
 * Two hooks that act only when this entity is the client's field_1724. One changes the swing
 * duration returned by method_6028 for AnimationsModule. The other can suppress particle spawns
 * inside method_6050 for ParticlesModule.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.WrapWithCondition;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2394;
import net.minecraft.class_310;
import net.torrizo.uselessclient.modules.AnimationsModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ParticlesModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public class LivingEntityMixin {

    @ModifyReturnValue(method = "method_6028", at = @At("RETURN"))
    private int useless$swing(int original) {
        // The identity comparison against field_1724 means every other entity keeps the vanilla
        // value.
        if ((Object)this != class_310.method_1551().field_1724) return original;
        AnimationsModule mod = ModuleManager.getModule(AnimationsModule.class);
        if (mod == null || !mod.isActive()) return original;
        // With ignoreHaste on, the setting replaces the value outright. Otherwise it shifts the
        // value relative to 6: original 6 with setting 4 gives 4, original 8 with setting 4 gives
        // 6. The result never drops below 1.
        if (mod.ignoreHaste.get()) return mod.swingDuration.getInt();
        return Math.max(1, original + mod.swingDuration.getInt() - 6);
    }

    /**
     * Returning false skips that single method_8406 call. It returns true whenever the module is
     * absent or off, or hideOwnEffects is off.
     */
    @WrapWithCondition(method = "method_6050", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1937;method_8406(Lnet/minecraft/class_2394;DDDDDD)V"))
    private boolean useless$cleanView(class_1937 p, class_2394 s, double x, double y, double z, double vx, double vy, double vz) {
        if ((Object)this != class_310.method_1551().field_1724) return true;
        ParticlesModule mod = ModuleManager.getModule(ParticlesModule.class);
        return mod == null || !mod.isActive() || !mod.hideOwnEffects.get();
    }
}
