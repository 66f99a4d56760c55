/*
 * Hooks class_310 so that the static FrameStats sees each run of method_1574 bracketed by
 * beginTick and endTick, the start of presentation through beginRender, and each frame's CPU time
 * taken from the argument passed to method_53534. The frame hook also forwards field_41332 and,
 * once per run, the renderer name; all hooks share FrameStats' static state.
 */
package net.torrizo.uselessclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.torrizo.uselessclient.modules.FrameStats;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds tick and frame timings to the frame statistics.
 */

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class FrameStatsMixin {

    @Shadow private long field_41332;

    /**
     * Static, so the renderer is reported once across all instances; the flag is set before the
     * call, so a throwing setRenderer is not retried.
     */
    @Unique private static boolean useless$rendererLogged;

    @Inject(method = "method_1574", at = @At("HEAD"))
    private void useless$tickStart(CallbackInfo ci) {
        FrameStats.beginTick();
    }

    /**
     * RETURN matches every normal return of method_1574, so endTick pairs with beginTick even on
     * an early return.
     */
    @Inject(method = "method_1574", at = @At("RETURN"))
    private void useless$tickEnd(CallbackInfo ci) {
        FrameStats.endTick();
    }

    /**
     * Fires just before method_15998 is invoked, marking where the frame's presentation begins.
     */
    @Inject(method = "method_1523",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/class_1041;method_15998(Lnet/minecraft/class_10219;)V"))
    private void useless$presentStart(boolean tick, CallbackInfo ci) {
        FrameStats.beginRender();
    }

    /**
     * Reads the frame time handed to the debug frame log. Any failure disables
     * the statistics instead of breaking rendering.
     */
    @ModifyArg(method = "method_1523",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/class_340;method_53534(J)V"),
               index = 0)
    private long useless$frame(long cpuNanos) {
        try {
            if (!useless$rendererLogged) {
                useless$rendererLogged = true;
                FrameStats.setRenderer(RenderSystem.getDevice().getRenderer());
            }
            FrameStats.recordFrame(cpuNanos, this.field_41332);
        } catch (Throwable t) {
            FrameStats.disable(t);
        }
        // The argument goes back unchanged, so the debug frame log receives the same value; this
        // hook only observes it.
        return cpuNanos;
    }
}
