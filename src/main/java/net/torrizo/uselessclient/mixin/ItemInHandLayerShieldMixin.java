/*
 * Replaces the overlay argument passed when a held item is drawn in the hand layer. A render state
 * that implements ShieldOverlayAccessor can then supply its own overlay for one specific item.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10426;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_4608;
import net.minecraft.class_989;
import net.torrizo.uselessclient.modules.ShieldOverlayAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Environment(EnvType.CLIENT)
@Mixin(class_989.class)
public class ItemInHandLayerShieldMixin {

    @ModifyArg(
        method = "method_4192",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"),
        index = 3
    )
    private int useless$shieldOverlay(int original, @Local(argsOnly = true) class_10426 state, @Local(argsOnly = true) class_1799 stack) {
        // Only states implementing the accessor and stacks matching class_1802.field_8255 are
        // changed; anything else keeps the original argument.
        if (!(state instanceof ShieldOverlayAccessor access) || !stack.method_31574(class_1802.field_8255)) return original;
        int overlay = access.useless$shieldOverlay();
        // The class_4608.field_21444 value counts as no override, so the original overlay is kept.
        return overlay == class_4608.field_21444 ? original : overlay;
    }
}
