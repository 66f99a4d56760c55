/*
 * Wraps the return of the target's method_62426. For a player entity, PlayerBadges.decorateName
 * gets the original text and the player's method_5667 value, and its result replaces the name.
 * Other entities and null results pass through unchanged.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_897;
import net.torrizo.uselessclient.modules.PlayerBadges;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adds badges to player name tags.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class EntityNameTagBadgeMixin {

    @ModifyReturnValue(
            method = "method_62426",
            at = @At("RETURN")
    )
    private class_2561 useless$badge(class_2561 original, class_1297 entity) {
        if (original == null || !(entity instanceof class_1657 player)) {
            return original;
        }
        return PlayerBadges.decorateName(original, player.method_5667());
    }
}
