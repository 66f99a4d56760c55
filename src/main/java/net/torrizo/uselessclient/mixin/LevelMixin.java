/*
 * Replaces the results of the rain and thunder strength getters with WeatherChangerModule values
 * while that module is active, but only for levels that are class_638.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_638;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.WeatherChangerModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_1937.class)
public class LevelMixin {

    @ModifyReturnValue(method = "method_8430", at = @At("RETURN"))
    private float useless$rain(float original) {
        WeatherChangerModule mod = ModuleManager.getModule(WeatherChangerModule.class);
        // The instanceof check limits the override to class_638 levels; any other level keeps its
        // computed value even when the module is on.
        return ((class_1937)(Object)this instanceof class_638 && mod != null && mod.isActive())
            ? mod.getRainStrength() : original;
    }

    @ModifyReturnValue(method = "method_8478", at = @At("RETURN"))
    private float useless$thunder(float original) {
        WeatherChangerModule mod = ModuleManager.getModule(WeatherChangerModule.class);
        // Same gate as the rain hook, so rain and thunder are always overridden together.
        return ((class_1937)(Object)this instanceof class_638 && mod != null && mod.isActive())
            ? mod.getThunderStrength() : original;
    }
}
