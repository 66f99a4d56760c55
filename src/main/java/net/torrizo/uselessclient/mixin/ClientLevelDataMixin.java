package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.TimeChangerModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class_5271.class)
public class ClientLevelDataMixin {

    /**
     * Replaces the day time shown to the client with the configured custom
     * time while the {@link TimeChangerModule} is active, keeping whole days.
     */
    @ModifyReturnValue(method = "method_217", at = @At("RETURN"))
    private long useless$time(long original) {
        TimeChangerModule module = ModuleManager.getModule(TimeChangerModule.class);
        if (module != null && module.isActive()) {
            // Keeps the elapsed whole days and replaces only the time within the day. For example,
            // an original of 50000 with a custom time of 6000 gives 48000 + 6000 = 54000.
            return (original / 24000L) * 24000L + module.getTime();
        }
        return original;
    }
}
