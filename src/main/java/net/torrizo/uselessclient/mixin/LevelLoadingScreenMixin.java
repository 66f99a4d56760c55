/*
 * Replaces the drawing of the world loading screen with the LoadingScreen renderer when
 * shouldSkipLoading() is true and the screen is in the class_9678.field_51489 stage. Any other
 * stage draws normally.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11653;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.torrizo.uselessclient.modules.LoadingScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_3928.class)
public abstract class LevelLoadingScreenMixin {
    @Shadow private class_3928.class_9678 field_61633;
    @Shadow private class_11653 field_61631;
    @Shadow private float field_61632;

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void useless$render(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!LoadingScreen.shouldSkipLoading()) return;
        if (this.field_61633 != class_3928.class_9678.field_51489) return;
        ci.cancel();
        class_3928 self = (class_3928)(Object)this;
        // Progress is the shadowed field_61632 only when method_72906 holds on field_61631, and -1
        // otherwise, which also suppresses the percent text.
        float progress = this.field_61631.method_72906() ? this.field_61632 : -1f;
        String sub = class_2561.method_43471("multiplayer.downloadingTerrain").getString();
        // For example, progress 0.437 rounds to 44, giving the translated text, two spaces and
        // 44%.
        if (progress >= 0f) sub = sub + "  " + Math.round(progress * 100f) + "%";
        LoadingScreen.drawLoadingScreen(context, self.field_22789, self.field_22790, "Loading world", sub, progress);
    }
}
