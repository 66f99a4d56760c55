/*
 * Hooks class_757 per frame and on some of its option reads to apply module effects. At the head
 * of method_3188 it picks the post effect from three modules and renders the modules' world
 * content. Value rewrites on method_41753 calls change the hurt tilt strength and the distortion
 * scale. Returns from method_3198 add sway and hit shake, and the result of method_3196 is divided
 * for zoom. Modules are looked up through ModuleManager on every call, and a null lookup leaves
 * the game's value unchanged.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;
import net.minecraft.class_9779;
import net.torrizo.uselessclient.modules.CameraDistance;
import net.torrizo.uselessclient.modules.ColorSaturation;
import net.torrizo.uselessclient.modules.HitEffects;
import net.torrizo.uselessclient.modules.ImpactFrames;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.MotionBlurModule;
import net.torrizo.uselessclient.modules.WobblyCameraModule;
import net.torrizo.uselessclient.modules.WorldRenderDispatcher;
import net.torrizo.uselessclient.modules.Zoom;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The per-frame world hooks of the modules: post effects, world renderables, camera effects and the
 * zoom field of view (method_3188 renderWorld, method_3198 hurt tilt, method_3196 getFov).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererMixin {
    /**
     * method_3168 receives the chosen effect's id; method_3207 is called when no module supplies
     * one.
     */
    @Shadow public abstract void method_3168(class_2960 id);
    @Shadow public abstract void method_3207();

    /** The post effect this mixin set last; only a change reaches the renderer. */
    @Unique private class_2960 useless$postEffect;

    @Inject(method = "method_3188", at = @At("HEAD"))
    private void useless$renderWorld(class_9779 tickCounter, CallbackInfo ci) {
        // The first active module with an effect wins: an impact frame over the blur over the saturation.
        ImpactFrames impact = ModuleManager.getModule(ImpactFrames.class);
        MotionBlurModule blur = ModuleManager.getModule(MotionBlurModule.class);
        ColorSaturation saturation = ModuleManager.getModule(ColorSaturation.class);
        // Example: ImpactFrames gives X while the blur gives Y, so X is chosen; once the impact's
        // effect is null, Y is chosen in that frame.
        class_2960 effect = impact != null && impact.isActive() ? impact.getPostEffect() : null;
        if (effect == null && blur != null && blur.isActive()) effect = blur.getPostEffect();
        if (effect == null && saturation != null && saturation.isActive()) effect = saturation.getPostEffect();
        // The field starts null, so nothing is sent until a module first supplies an effect;
        // afterwards each change is sent once, and method_3207 runs once when all three give null.
        if (!Objects.equals(effect, useless$postEffect)) {
            if (effect != null) method_3168(effect);
            else method_3207();
            useless$postEffect = effect;
        }
        // Runs every frame after the effect choice, whether or not the effect changed.
        WorldRenderDispatcher.renderWorld();
    }

    /** The damage tilt option read in the hurt tilt: 0 with no hurt shake, otherwise the module's strength. */
    @ModifyExpressionValue(method = "method_3198", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object useless$hurtShake(Object strength) {
        CameraDistance camera = ModuleManager.getModule(CameraDistance.class);
        // Only a Double is replaced, and only while CameraDistance is active; anything else is
        // returned as read.
        if (!(strength instanceof Double) || camera == null || !camera.isActive()) return strength;
        // hurtStrength is divided by 100: 50 gives a tilt strength of 0.5.
        return camera.noHurtShake.getValue() ? 0.0 : camera.hurtStrength.getValue() / 100.0;
    }

    /** Sway and shake turn the view after the hurt tilt, on every return of it. */
    @Inject(method = "method_3198", at = @At("RETURN"))
    private void useless$sway(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        // null means no sway this frame; otherwise index 0 rotates around field_40718 and index 1
        // around field_40714, both in degrees.
        float[] sway = WobblyCameraModule.computeSway(tickDelta);
        if (sway != null) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(sway[0]));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(sway[1]));
        }
        float shake = HitEffects.getShakeOffset(tickDelta);
        // A zero offset adds no rotation at all.
        if (shake != 0f) matrices.method_22907(class_7833.field_40714.rotationDegrees(shake));
    }

    /** The only Double option read in renderWorld is the distortion scale of the nausea/portal warp. */
    @ModifyExpressionValue(method = "method_3188", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object useless$noNausea(Object value) {
        CameraDistance camera = ModuleManager.getModule(CameraDistance.class);
        // With noNausea set, the read value becomes 0.0; otherwise the game's value stays.
        return value instanceof Double && camera != null && camera.isActive() && camera.noNausea.getValue() ? 0.0 : value;
    }

    /** Only the world's field of view zooms; the hand's (changingFov false) stays. */
    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void useless$zoom(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Float> cir) {
        Zoom zoom = ModuleManager.getModule(Zoom.class);
        // The game's result is divided: 70 with a multiplier of 4 gives 17.5.
        if (zoom != null && changingFov) cir.setReturnValue(cir.getReturnValue() / zoom.getFovMultiplier(tickDelta));
    }
}
