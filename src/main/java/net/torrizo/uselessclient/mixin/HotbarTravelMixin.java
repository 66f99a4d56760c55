/*
 * Wraps every sprite blit in the hotbar-drawing method. Only the hud/hotbar_selection sprite is
 * shifted, and only while HotbarTravel is active and a client player exists; it moves horizontally
 * by the module's offset for the selected slot. The shift is a push, translate and pop on the
 * graphics matrix around the original call, so the sprite's coordinates stay unchanged. Every
 * other sprite passes straight through.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.torrizo.uselessclient.modules.HotbarTravel;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Slides the hotbar selection highlight toward the selected slot. Only the
 * highlight sprite is translated; the bar itself stays put.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class HotbarTravelMixin {

    @WrapOperation(method = "method_1759",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"))
    private void useless$travel(class_332 graphics, RenderPipeline pipeline, class_2960 sprite,
                                int x, int y, int width, int height, Operation<Void> original) {
        HotbarTravel travel = ModuleManager.getModule(HotbarTravel.class);
        class_746 player = class_310.method_1551().field_1724;
        if (travel == null || !travel.isActive() || player == null
                || !sprite.method_12832().equals("hud/hotbar_selection")) {
            // Without the module, a player or the selection sprite, the draw is exactly the
            // unwrapped call.
            original.call(graphics, pipeline, sprite, x, y, width, height);
            return;
        }

        // The module turns the selected slot index into a pixel offset; this shift is the only
        // change made to the draw.
        float offset = travel.getSlotOffset(player.method_31548().method_67532());
        // Pushing before the translate and popping after the draw keeps the offset from reaching
        // anything drawn later.
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(offset, 0F);
        original.call(graphics, pipeline, sprite, x, y, width, height);
        graphics.method_51448().popMatrix();
    }
}
