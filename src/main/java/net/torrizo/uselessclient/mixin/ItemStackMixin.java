/*
 * Supplies an ItemGridTooltip for a stack when the normal tooltip-data lookup came back empty and
 * ShulkerTooltipsModule is active.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_5632;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import net.torrizo.uselessclient.modules.ItemGridTooltip;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ShulkerTooltipsModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public class ItemStackMixin
{
    @ModifyReturnValue(method = "method_32347", at = @At("RETURN"))
    private Optional<class_5632> useless$shulkerPreview(Optional<class_5632> original)
    {
        // An existing result always wins, so this only fills gaps and never replaces another
        // source.
        if (original.isPresent() || !ModuleManager.isModuleActive(ShulkerTooltipsModule.class))
            return original;
        class_1799 stack = (class_1799)(Object)this;
        class_9288 container = stack.<class_9288>method_58694(class_9334.field_49622);
        // A container whose method_59714 yields no entries gives no tooltip. Otherwise the list
        // from method_57489 and the stack itself are handed to ItemGridTooltip.
        if (container != null && container.method_59714().iterator().hasNext())
            return Optional.of(new ItemGridTooltip(container.method_57489().toList(), stack));
        return original;
    }
}
