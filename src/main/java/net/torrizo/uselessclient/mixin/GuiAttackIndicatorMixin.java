/*
 * Hooks the value read through class_7172's method_41753 inside class_329's method_1736 and hands
 * back either that value or a replacement. The module is looked up again on every call, so
 * switching it or its setting needs no cached state here.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.torrizo.uselessclient.modules.AttackIndicatorModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * With the attack indicator module's hideVanilla on, the vanilla crosshair (method_1736) reads the
 * attack indicator option as its first constant, off, so only the module's indicator shows.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiAttackIndicatorMixin {

    @ModifyExpressionValue(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object useless$hideVanillaIndicator(Object mode) {
        AttackIndicatorModule indicator = ModuleManager.getModule(AttackIndicatorModule.class);
        // Every failed check returns the value untouched; the instanceof test comes first because
        // it binds value for the next line.
        if (!(mode instanceof Enum<?> value) || indicator == null || !indicator.isActive() || !indicator.hideVanilla.getValue()) return mode;
        // getDeclaringClass rather than getClass, so a constant with its own body still finds its
        // enum's constant list; index 0 always exists because value is itself one of those
        // constants.
        return value.getDeclaringClass().getEnumConstants()[0];
    }
}
