/*
 * Masks the display name from class_1657.method_5476, but only for the entity that is the client's
 * field_1724 player; every other entity keeps the vanilla name.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.torrizo.uselessclient.modules.UsernameMasker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Nickname applied to the local player's own display name. */
@Environment(EnvType.CLIENT)
@Mixin(class_1657.class)
public class PlayerNameMixin {

    @ModifyReturnValue(method = "method_5476", at = @At("RETURN"))
    private class_2561 useless$nick(class_2561 original) {
        // This is a reference comparison against the client singleton's player field. While
        // field_1724 is null it can never match, so no name is masked.
        return (Object) this == class_310.method_1551().field_1724
                ? UsernameMasker.maskChat(original) : original;
    }
}
