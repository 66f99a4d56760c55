/*
 * Shifts tooltips drawn by method_51435 of class_332 by ScrollState's scroll offsets. The HEAD
 * hook measures the tooltip, reports a size key and whether it overflows the screen to
 * ScrollState, and, if either offset is non-zero, pushes a translated matrix; the TAIL hook pops
 * it. The useless$shifted field links the two hooks so a pop happens only after a push.
 */
package net.torrizo.uselessclient.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;
import net.torrizo.uselessclient.modules.ScrollState;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GuiGraphicsTooltipMixin {

    @Shadow
    public abstract Matrix3x2fStack method_51448();

    @Shadow
    public abstract int method_51443();

    @Shadow
    public abstract int method_51421();

    @Unique
    private boolean useless$shifted;

    @Inject(method = "method_51435(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_8000;Lnet/minecraft/class_2960;)V", at = @At("HEAD"))
    private void useless$scrollStart(class_327 font, List<class_5684> components, int x, int y,
                                     class_8000 positioner, @Nullable class_2960 background, CallbackInfo ci) {
        // Reset first so a flag left from an earlier call cannot cause an unmatched pop.
        useless$shifted = false;
        if (!ScrollState.isActive() || components.isEmpty()) return;

        // Width becomes the widest line and height the sum of all line heights.
        int width = 0;
        int height = 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(font));
            height += component.method_32661(font);
        }

        // Combines line count, width and height, e.g. 3 lines, width 100, height 30 give 93 + 700
        // + 30 = 823; different tooltips can share a key.
        int stateKey = components.size() * 31 + width * 7 + height;
        // Eight pixels are added to each dimension before comparing height with method_51443 and
        // width with method_51421.
        boolean scrollable = height + 8 > this.method_51443() || width + 8 > this.method_51421();
        ScrollState.onKeyState(stateKey, scrollable);

        // With no offset no transform is pushed, so the tooltip draws at its normal place.
        if (ScrollState.horizontalScroll == 0 && ScrollState.verticalScroll == 0) return;

        this.method_51448().pushMatrix();
        this.method_51448().translate(ScrollState.horizontalScroll, ScrollState.verticalScroll);
        useless$shifted = true;
    }

    @Inject(method = "method_51435(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_8000;Lnet/minecraft/class_2960;)V", at = @At("TAIL"))
    private void useless$scrollEnd(CallbackInfo ci) {
        // Without a matching push, popping here would unbalance the matrix stack.
        if (!useless$shifted) return;
        useless$shifted = false;
        this.method_51448().popMatrix();
    }
}
