/*
 * Lets other code recolor the texture held by class_4608. Each instance registers itself as
 * RecolorHolder.listener when constructed, and useless$recolor then overwrites a fixed pixel block
 * and pushes the image back to field_21013.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_4608;
import net.torrizo.uselessclient.modules.RecolorHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4608.class)
public class OverlayTextureMixin implements RecolorHolder.Recolorer {

    @Shadow @Final private class_1043 field_21013;

    @Inject(method = "<init>", at = @At("TAIL"))
    private void useless$remember(CallbackInfo ci) {
        // The holder has one static slot, so the most recently constructed instance replaces any
        // earlier one.
        RecolorHolder.listener = this;
    }

    @Override
    public void useless$recolor(int color) {
        class_1011 image = field_21013.method_4525();
        // If the image is null, the call returns and the texture is left untouched.
        if (image == null) return;
        // Writes one color into an 8-row by 16-column block starting at the top-left corner, 128
        // pixels in all. Pixels outside that block keep their old values.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 16; col++) {
                image.method_61941(col, row, color);
            }
        }
        // Called once after all 128 writes rather than once per pixel.
        field_21013.method_4524();
    }
}
