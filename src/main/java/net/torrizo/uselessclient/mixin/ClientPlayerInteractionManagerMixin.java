/*
 * Runs before class_477.method_1227 without changing or cancelling it. It reads the point from
 * player.method_10958(1.0F) and the six coordinates of hitResult.method_10945(), and passes all
 * nine doubles to ae.a.
 */
package net.torrizo.uselessclient.mixin;

import net.minecraft.class_231;
import net.minecraft.class_236;
import net.minecraft.class_477;
import net.minecraft.class_864;
import net.minecraft.class_988;
import net.torrizo.uselessclient.o.ae;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_477.class)
public class ClientPlayerInteractionManagerMixin {
    @Inject(method = "method_1227", at = @At("HEAD"))
    private void uselessclient$attack(class_988 player, class_864 hitResult, CallbackInfo ci) {
        class_236 eyes = player.method_10958(1.0F);

        class_231 hit = hitResult.method_10945();
        // The inner ae.a result is the argument of the outer ae.a, so the nine values are always
        // consumed before the outer call. The three eye values come first, then the six hit values
        // in field order.
        ae.a(ae.a(
            eyes.field_605, eyes.field_606, eyes.field_607,
            hit.field_13256, hit.field_13257, hit.field_13258,
            hit.field_13259, hit.field_13260, hit.field_13261
        ));
    }
}
