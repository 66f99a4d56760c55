/*
 * Mirrors cooldown changes into TimedTextures: an added group is passed to show with its duration,
 * and a removed group is passed to hide. Every cooldown tracker instance runs these hooks, so
 * useless$own compares this instance with the client player's tracker by identity and skips all
 * others.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1796;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.torrizo.uselessclient.modules.TimedTextures;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1796.class)
public class ItemCooldownsMixin {

    @Unique
    private boolean useless$own() {
        class_746 p = class_310.method_1551().field_1724;
        // The cast through Object allows comparing the mixin's this with the player's tracker; a
        // null player never matches.
        return p != null && p.method_7357() == (Object) this;
    }

    @Inject(method = "method_7906(Lnet/minecraft/class_2960;I)V", at = @At("TAIL"))
    private void useless$add(class_2960 group, int duration, CallbackInfo ci) {
        // A cooldown was set on the local player's cooldowns → show its overlay.
        if (useless$own()) TimedTextures.show(group, duration);
    }

    @Inject(method = "method_7900", at = @At("TAIL"))
    private void useless$remove(class_2960 group, CallbackInfo ci) {
        if (useless$own()) TimedTextures.hide(group);
    }
}
