/*
 * Wraps a call that returns a Lifecycle inside method_57775 of the target class, so that a result
 * that is not stable can be raised to stable. The stock result is computed first and returned
 * unchanged when it is already stable. Otherwise the entries of one registry in the loaded data
 * are checked by namespace, and that check decides between stable and the stock value.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.serialization.Lifecycle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5219;
import net.minecraft.class_6904;
import net.minecraft.class_7196;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_7196.class)
public class WorldOpenFlowsMixin {
    @WrapOperation(
            method = {"method_57775"},
            at = {@At(value = "INVOKE", target = "Lnet/minecraft/class_5219;method_29588()Lcom/mojang/serialization/Lifecycle;")}
    )
    private Lifecycle useless$ownDimensionIsStable(class_5219 source,
            Operation<Lifecycle> original, @Local(argsOnly = true) class_6904 loadedReadOnly) {
        // The original call always runs first, and its result is the fallback returned whenever
        // the namespace check below fails.
        Lifecycle stockLifecycle = original.call(source);

        // already stable, nothing to forgive
        if (stockLifecycle == Lifecycle.stable()) {
            return stockLifecycle;
        }

        // every registry key must come from the vanilla or uselessclient namespace to be treated as stable
        return loadedReadOnly.comp_358().method_45926().method_30530(class_7924.field_41224).method_46754()
                .allMatch(entry -> entry.method_29177().method_12836().equals("minecraft")
                        || entry.method_29177().method_12836().equals("uselessclient"))
                ? Lifecycle.stable()
                : stockLifecycle;
    }
}
