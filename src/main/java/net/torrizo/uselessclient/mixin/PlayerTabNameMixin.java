/*
 * Rewrites the name of each tab list entry. The vanilla text goes through UsernameMasker.maskChat,
 * then PlayerTierLabel.withTier, then PlayerBadges.decorateName, with the tier and badges both
 * keyed by the entry's profile id.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.torrizo.uselessclient.modules.PlayerBadges;
import net.torrizo.uselessclient.modules.PlayerTierLabel;
import net.torrizo.uselessclient.modules.UsernameMasker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Nicknames, tiers and badges on the tab (player list) names. */
@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabNameMixin {

    @ModifyReturnValue(method = "method_1918", at = @At("RETURN"))
    private class_2561 useless$name(class_2561 original, class_640 info) {
        // Masking runs first, so the tier and badge decorations wrap the masked name. Unlike the
        // display-name hook, every entry is processed, not just the local player.
        class_2561 named = PlayerTierLabel.withTier(UsernameMasker.maskChat(original), info.method_2966().id());
        return PlayerBadges.decorateName(named, info.method_2966().id());
    }
}
