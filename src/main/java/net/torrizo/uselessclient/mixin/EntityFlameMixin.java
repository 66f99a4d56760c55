/*
 * Wraps, in every method of class_898, each call to a class_11659 method taking class_4587,
 * class_10017 and Quaternionf. That call then runs under NoFireModule's flame scale.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_898;
import net.torrizo.uselessclient.modules.NoFireModule;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Scales the flames of burning entities by NoFireModule's flame size around the entity's feet. The
 * flame submission to the render queue is matched by its owner and descriptor.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public class EntityFlameMixin {

    /**
     * method "*" lets the match follow the call wherever it sits in class_898; the target is given
     * as owner and descriptor patterns rather than a member name.
     */
    @WrapOperation(method = "*", at = @At(value = "INVOKE",
            target = "owner=/class_11659$/ desc=/^\\(Lnet.minecraft.class_4587;Lnet.minecraft.class_10017;Lorg.joml.Quaternionf;\\)V$/"))
    private void useless$flameScale(class_11659 queue, class_4587 matrices, class_10017 state, Quaternionf rotation, Operation<Void> original) {
        float scale = NoFireModule.getFlameScale();
        // method_22905 gets the same factor on all three axes, between method_22903 and
        // method_22909, which bracket only the original call.
        matrices.method_22903();
        matrices.method_22905(scale, scale, scale);
        original.call(queue, matrices, state, rotation);
        matrices.method_22909();
    }
}
