/*
 * Runs before the dispatcher's visibility check for each entity and can only force a false result.
 * Only class_1533 and class_1531 entities are affected; every other entity continues through the
 * normal check.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_4604;
import net.minecraft.class_898;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.PerformanceModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks entity render culling to hide distant item frames and armor stands
 * when the performance option is enabled.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_898.class)
public class EntityRenderDispatcherMixin {

    @Inject(method = "method_3950", at = @At("HEAD"), cancellable = true)
    private <E extends class_1297> void useless$hideFar(E entity, class_4604 frustum,
                                                        double cameraX, double cameraY, double cameraZ,
                                                        CallbackInfoReturnable<Boolean> cir) {
        if (!(entity instanceof class_1533) && !(entity instanceof class_1531)) {
            return;
        }
        PerformanceModule module = ModuleManager.getModule(PerformanceModule.class);
        if (module == null || !module.isActive() || !module.hideFarItems.getValue()) {
            return;
        }
        // method_5649 is compared with the squared radius, 32 * 32 = 1024, which avoids a square
        // root: an entity 33 blocks away (1089) is hidden, one at exactly 32 (1024) is not.
        if (entity.method_5649(cameraX, cameraY, cameraZ) > 32.0 * 32.0) {
            cir.setReturnValue(false);
        }
    }
}
