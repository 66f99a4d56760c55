/*
 * Takes over drawing of the loading overlay when LoadingScreen.shouldSkipLoading() is true,
 * redoing its timing with the shadowed fields. Two timestamps drive it. field_18220 starts a 500
 * ms fade when field_18219 is set, and field_17771 is stamped once loading completes and drives a
 * fade-out between one and two seconds after that. field_17770 carries the smoothed progress
 * between frames. On completion the outcome goes to the shadowed consumer, and two seconds later
 * the overlay clears itself.
 */
package net.torrizo.uselessclient.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4011;
import net.minecraft.class_425;
import net.torrizo.uselessclient.modules.LoadingAnimation;
import net.torrizo.uselessclient.modules.LoadingScreen;

import java.util.Optional;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_425.class)
public abstract class LoadingOverlayMixin {
    @Shadow @Final private class_310 field_18217;
    @Shadow @Final private class_4011 field_17767;
    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;
    @Shadow @Final private boolean field_18219;
    @Shadow @Final private Consumer<Optional<Throwable>> field_18218;

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void useless$render(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!LoadingScreen.shouldSkipLoading()) return;
        ci.cancel();

        int width = context.method_51421();
        int height = context.method_51443();
        long now = class_156.method_658();

        // The fade start is stamped on the first frame with field_18219 set, since -1 marks it as
        // unset.
        if (this.field_18219 && this.field_18220 == -1L) this.field_18220 = now;

        // Both timers stay -1 until their timestamp exists; 1500 ms after field_17771,
        // reloadProgress is 1.5.
        float reloadProgress = this.field_17771 > -1L ? (now - this.field_17771) / 1000.0f : -1.0f;
        float finishProgress = this.field_18220 > -1L ? (now - this.field_18220) / 500.0f : -1.0f;
        float logoAlpha;
        float overlayAlpha;

        // From one second after completion the screen behind is drawn and alpha falls linearly: at
        // 1.5 logoAlpha is 0.5, and at 2.0 it is 0.
        if (reloadProgress >= 1.0f) {
            if (this.field_18217.field_1755 != null) {
                this.field_18217.field_1755.method_47413(context, 0, 0, delta);
            } else {
                this.field_18217.field_1705.method_72738();
            }
            context.method_71048();
            logoAlpha = 1.0f - class_3532.method_15363(reloadProgress - 1.0f, 0.0f, 1.0f);
            overlayAlpha = logoAlpha;
        } else if (this.field_18219) {
            if (this.field_18217.field_1755 != null && finishProgress < 1.0f) {
                this.field_18217.field_1755.method_47413(context, mouseX, mouseY, delta);
            } else {
                this.field_18217.field_1705.method_72738();
            }
            context.method_71048();
            logoAlpha = class_3532.method_15363(finishProgress, 0.15f, 1.0f);
            overlayAlpha = class_3532.method_15363(finishProgress, 0.0f, 1.0f);
        } else {
            // Otherwise the target is cleared to a solid color and both alphas are fully opaque.
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(this.field_18217.method_1522().method_30277(), -16315888);
            logoAlpha = 1.0f;
            overlayAlpha = 1.0f;
        }

        // Each frame keeps 95% of the previous value and takes 5% of method_18229, so previous 0.5
        // and actual 1.0 give 0.525. Storing the result carries it to the next frame.
        float targetProgress = class_3532.method_15363(this.field_17770 * 0.95f + this.field_17767.method_18229() * 0.05f, 0.0f, 1.0f);
        this.field_17770 = targetProgress;
        // Before completion splashAlpha equals overlayAlpha. Afterwards it is also capped by a
        // fade over the first second, so 0.3 s in allows at most 0.7.
        float splashAlpha = reloadProgress < 0.0f ? overlayAlpha : Math.min(overlayAlpha, 1.0f - class_3532.method_15363(reloadProgress, 0.0f, 1.0f));

        // The screen is matched by its simple class name only, so any screen class with that name
        // gets the message instead of the progress splash.
        if (this.field_18217.field_1755 != null && this.field_18217.field_1755.getClass().getSimpleName().equals("RinkuDownloaderScreen")) {
            LoadingScreen.drawSplashMessage(context, width, height, Math.max(logoAlpha, 1.0f), LoadingAnimation.progress(), 1.0f, "DOWNLOADING BROWSER FOR SPOTIFY");
        } else {
            LoadingScreen.drawSplash(context, width, height, logoAlpha, targetProgress, splashAlpha);
        }
        // Once the reload is complete, report the outcome and start the reload timer.
        if (this.field_17771 == -1L && this.field_17767.method_18787() && (!this.field_18219 || finishProgress >= 2.0f)) {
            try {
                // Whether method_18849 throws or not, the consumer receives exactly one call:
                // empty on success, or holding the throwable.
                this.field_17767.method_18849();
                this.field_18218.accept(Optional.empty());
            } catch (Throwable throwable) {
                this.field_18218.accept(Optional.of(throwable));
            }
            this.field_17771 = class_156.method_658();
        }
        // By two seconds after completion logoAlpha has reached 0, and passing null to
        // method_18502 removes the overlay.
        if (reloadProgress >= 2.0f) {
            this.field_18217.method_18502(null);
        }
    }
}
