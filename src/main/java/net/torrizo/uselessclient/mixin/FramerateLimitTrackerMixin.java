package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_9919;
import net.torrizo.uselessclient.modules.FastLaunch;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.PerformanceModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Frame limit caps: during a pending fast launch and while the game is unfocused.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_9919.class)
public class FramerateLimitTrackerMixin {

    /** When Dynamic FPS is loaded it handles the unfocused cap. */
    @Unique
    private static final boolean DYNAMIC_FPS =
            FabricLoader.getInstance().isModLoaded("dynamic_fps");

    /**
     * A limit of 1 applies while a fast launch is pending and method_18506 returns null. Setting
     * it at HEAD skips the vanilla computation.
     */
    @Inject(method = "method_61937", at = @At("HEAD"), cancellable = true)
    private void useless$prewarm(CallbackInfoReturnable<Integer> cir) {
        if (FastLaunch.isPendingShow() && class_310.method_1551().method_18506() == null) {
            cir.setReturnValue(1);
        }
    }

    /**
     * Cap the frame limit while the game is out of focus, instead of repainting
     * at full speed behind another window.
     */
    @Inject(method = "method_61937", at = @At("RETURN"), cancellable = true)
    private void useless$unfocused(CallbackInfoReturnable<Integer> cir) {
        // Skips when Dynamic FPS owns the cap, or when a pending fast launch already forced 1.
        if (DYNAMIC_FPS || FastLaunch.isPendingShow()) return;

        PerformanceModule m = ModuleManager.getModule(PerformanceModule.class);
        if (m == null || !m.isActive() || !m.unfocusedFps.isEnabled()) return;

        class_310 client = class_310.method_1551();
        if (client.method_1569()) return; // window is focused
        if (useless$loading(client)) return; // do not slow the loading screen
        // min keeps any lower limit: a limit of 30 becomes 10, and a limit of 5 stays 5.
        int limit = Math.min(cir.getReturnValueI(), 10);
        cir.setReturnValue(limit);
    }

    /** Screens where the user is waiting rather than playing. */
    @Unique
    private static boolean useless$loading(class_310 client) {
        // A non-null method_18506 counts as waiting, whatever screen is open.
        if (client.method_18506() != null) return true;
        class_437 s = client.field_1755;
        return s instanceof class_3928 || s instanceof class_412
                || s instanceof class_435 || s instanceof class_424;
    }
}
