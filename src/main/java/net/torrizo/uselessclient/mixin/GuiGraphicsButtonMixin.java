/*
 * Intercepts both sprite-blit overloads of class_332 at their heads and hands the sprite id and
 * rectangle to useless$draw. That helper returns true only for the three vanilla button sprites
 * with styledButtons enabled in ClientSettings, after painting a DrawUtil panel itself; the caller
 * then cancels the vanilla blit. For every other sprite, or with the setting off, the blit runs
 * unchanged.
 */
package net.torrizo.uselessclient.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.torrizo.uselessclient.UselessClient;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.DrawUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Buttons drawn as themed panels.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GuiGraphicsButtonMixin {

    // Both sprite-blit overloads, with and without a color.

    @Inject(method = "method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V",
            at = @At("HEAD"), cancellable = true)
    private void useless$buttonSprite(RenderPipeline pipeline, class_2960 sprite, int x, int y,
                                       int width, int height, CallbackInfo ci) {
        // The pipeline argument is ignored; the replacement shapes are drawn through DrawUtil.
        if (useless$draw(sprite, x, y, width, height)) ci.cancel();
    }

    @Inject(method = "method_52707(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIII)V",
            at = @At("HEAD"), cancellable = true)
    private void useless$buttonSpriteColor(RenderPipeline pipeline, class_2960 sprite, int x, int y,
                                            int width, int height, int color, CallbackInfo ci) {
        // The color argument is ignored too, so a tinted button sprite gets the same fixed colors
        // as an untinted one.
        if (useless$draw(sprite, x, y, width, height)) ci.cancel();
    }

    /** Draws the three vanilla button sprites as rounded panels when styled
     *  buttons are on; the highlighted one gets a gradient. */
    private boolean useless$draw(class_2960 sprite, int x, int y, int width, int height) {
        // Checking the namespace first leaves sprites from other namespaces with the same paths
        // untouched.
        if (!"minecraft".equals(sprite.method_12836())) return false;
        String path = sprite.method_12832();
        if (!(path.equals("widget/button")
                || path.equals("widget/button_highlighted")
                || path.equals("widget/button_disabled"))) return false;

        // A null state falls back to the vanilla sprite.
        ClientSettings cfg = UselessClient.getPlayerState();
        if (cfg == null || !cfg.styledButtons.isEnabled()) return false;

        class_332 self = (class_332) (Object) this;
        // The radius is capped at 6 and at half the height so the corners never overlap: a
        // 20-pixel button gets 6, a 10-pixel one gets 5.
        int r = Math.min(6, height / 2);
        if (path.endsWith("disabled")) {
            DrawUtil.drawRoundedPanel(self, x, y, width, height, r, 0x900C0F16, 0x0FFFFFFF);
        } else if (path.endsWith("highlighted")) {
            // The gradient fills the whole rect and a dark rounded rect inset by one pixel covers
            // it, leaving a one-pixel gradient rim; the inner radius shrinks by one but not below
            // zero.
            DrawUtil.fillGradientRect(self, x, y, width, height, r, 0xFF3B82F6, 0xFF22D3EE);
            DrawUtil.fillRoundedRect(self, x + 1, y + 1, width - 2, height - 2,
                    Math.max(0, r - 1), 0xF0182032);
        } else {
            DrawUtil.drawRoundedPanel(self, x, y, width, height, r, 0xD0101319, 0x2EFFFFFF);
        }
        // True tells the caller to cancel the vanilla blit.
        return true;
    }
}
