package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.MobOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class EntityMixin {

    /**
     * Applies the highlight color to highlighted entities, unless the entity
     * belongs to a scoreboard team.
     */
    @ModifyReturnValue(method = "method_22861", at = @At("RETURN"))
    private int useless$overlayColor(int original) {
        class_1297 self = (class_1297) (Object) this;

        // Entities on a team keep their team color.
        if (self.method_5781() != null) {
            return original;
        }

        MobOverlay module = ModuleManager.getModule(MobOverlay.class);
        if (module == null) {
            return original;
        }

        // The module's active state is not checked here, so shouldHighlight alone decides.
        if (module.shouldHighlight(self)) {
            return module.getOutlineColor(self);
        }

        return original;
    }
}
