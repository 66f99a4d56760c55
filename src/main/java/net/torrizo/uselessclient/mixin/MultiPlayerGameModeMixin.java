/*
 * Hooks two methods of class_636 at their start. Before method_2918 runs, the target is reported
 * to the input and combat trackers and hit particles are spawned. Before method_2919 runs, the
 * shield-priority module may replace its result.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;
import net.torrizo.uselessclient.modules.CombatTracker;
import net.torrizo.uselessclient.modules.InputTracker;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ParticlesModule;
import net.torrizo.uselessclient.modules.ShieldPriority;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class MultiPlayerGameModeMixin {

    @Inject(method = "method_2918", at = @At("HEAD"))
    private void useless$onAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        // These calls run before the vanilla body, and InputTracker and CombatTracker are static
        // and always called. Only the particles step depends on a module being registered.
        InputTracker.trackHit(target);
        CombatTracker.onAttack(target);
        ParticlesModule particles = ModuleManager.getModule(ParticlesModule.class);
        if (particles != null) particles.spawnHitParticles(target);
    }

    @Inject(method = "method_2919", at = @At("HEAD"), cancellable = true)
    private void useless$shieldPriority(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        ShieldPriority sp = ModuleManager.getModule(ShieldPriority.class);
        if (sp != null && sp.canUseShield(player, hand)) {
            // Whenever canUseShield is true, returning field_5811 from the head skips the vanilla
            // logic for that hand. A null module or a false check leaves vanilla behavior in
            // place.
            cir.setReturnValue(class_1269.field_5811);
        }
    }
}
