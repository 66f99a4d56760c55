package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_340;
import net.torrizo.uselessclient.modules.CustomF3Module;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Applies module-driven appearance options to the debug overlay: the
 * Custom F3 module can strip line backgrounds and toggle the text shadow.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_340.class)
public class DebugScreenOverlayMixin {

    /**
     * Replace the per-line background color with fully transparent while the
     * remove-background option is enabled.
     */
    @ModifyArg(
            method = "method_51745",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"),
            index = 4
    )
    private int useless$bg(int color) {
        CustomF3Module module = ModuleManager.getModule(CustomF3Module.class);
        // Index 4 is the fifth int of method_25294(IIIII). Zero alpha makes every such call in
        // method_51745 draw nothing.
        return (module != null && module.isActive() && module.removeTextBackground.getValue()) ? 0x00000000 : color;
    }

    /**
     * Drive the drawText shadow flag from the text shadow setting.
     */
    @ModifyArg(
            method = "method_51745",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)V"),
            index = 5
    )
    private boolean useless$shadow(boolean shadow) {
        CustomF3Module module = ModuleManager.getModule(CustomF3Module.class);
        // While the module is active, its setting replaces the original flag even when it is
        // false. An inactive module keeps the original.
        return (module != null && module.isActive()) ? module.textShadow.getValue() : shadow;
    }
}
