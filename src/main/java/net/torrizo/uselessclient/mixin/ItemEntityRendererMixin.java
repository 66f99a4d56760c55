/*
 * Extends the mixed-in entity renderer so that dropped-item visuals respond to three modules. The
 * extraction hook stores three values on the render state through ItemEntityAccess. The submit
 * hook reads them back from that same state object as useless$onGround, useless$age and
 * useless$itemId, so extraction has to run first for the values to be current. The submit hook may
 * skip drawing so that items near despawn blink. When ItemPhysic is active, or the UHC overlay
 * gives a scale other than 1, it cancels the vanilla path and draws the item with its own
 * transform.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1542;
import net.minecraft.class_238;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import net.minecraft.class_916;
import net.torrizo.uselessclient.modules.ItemDespawn;
import net.torrizo.uselessclient.modules.ItemEntityAccess;
import net.torrizo.uselessclient.modules.ItemPhysic;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.UhcOverlayModule;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin extends class_897<class_1542, class_10039> {
    protected ItemEntityRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Shadow @Final private class_5819 field_4725;

    /**
     * Runs after extraction has filled the state. The third value is the item's id turned into a
     * string, which the UHC check compares at submit time.
     */
    @Inject(method = "method_62470(Lnet/minecraft/class_1542;Lnet/minecraft/class_10039;F)V", at = @At("TAIL"))
    private void useless$extract(class_1542 entity, class_10039 state, float f, CallbackInfo ci) {
        ((ItemEntityAccess) state).useless$set(
            entity.method_24828(),
            entity.method_6985(),
            class_7923.field_41178.method_10221(entity.method_6983().method_7909()).toString()
        );
    }

    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;Lnet/minecraft/class_12075;)V", at = @At("HEAD"), cancellable = true)
    private void useless$submit(class_10039 state, class_4587 poseStack, class_11659 collector, class_12075 camState, CallbackInfo ci) {
        // When method_65606 on the state's field_55310 holds, the hook does nothing and vanilla
        // rendering proceeds unchanged.
        if (state.field_55310.method_65606()) return;
        ItemEntityAccess access = (ItemEntityAccess) state;

        ItemDespawn despawn = ModuleManager.getModule(ItemDespawn.class);
        if (despawn != null && despawn.isActive()) {
            // item entities despawn at an age of 6000 ticks
            int remaining = 6000 - access.useless$age();
            // With dynamicRate on, the blink period shrinks as despawn nears: it is remaining / 40
            // with a floor of 2. So 1200 ticks left gives 30, and 60 ticks left gives 1, which is
            // raised to 2. Otherwise the fixed flashRate is used.
            int rate = despawn.dynamicRate.get()
                ? Math.max(2, remaining / 40)
                : despawn.flashRate.getInt();
            // Multiplying by 20 turns flashLifetime into ticks at 20 ticks per second, so 10 gives
            // a 200 tick window.
            double threshold = despawn.flashLifetime.getValue().doubleValue() * 20.0;
            // Inside the window the item is hidden during every even block of rate ticks. With
            // rate 5, remaining 190 to 194 gives 38 and is hidden, while 195 to 199 gives 39 and
            // is drawn. The remaining > 0 test keeps items older than 6000 ticks visible.
            if (remaining < threshold && remaining > 0 && (remaining / rate) % 2 == 0) {
                ci.cancel();
                return;
            }
        }

        // Scale stays 1 unless the UHC overlay is active and accepts this item's id, in which case
        // it takes the module's scale setting.
        UhcOverlayModule uhc = ModuleManager.getModule(UhcOverlayModule.class);
        float scale = (uhc != null && uhc.isActive() && uhc.isUhcItem(access.useless$itemId()))
            ? uhc.scale.get() : 1f;

        ItemPhysic physic = ModuleManager.getModule(ItemPhysic.class);
        boolean physicActive = physic != null && physic.isActive();

        // With physics off and unit scale the vanilla method runs as normal; every other case
        // replaces it below.
        if (!physicActive && scale == 1f) return;

        // From here vanilla drawing is cancelled, so this hook must draw the item and call the
        // super submit itself.
        ci.cancel();
        // This push is matched by the pop after drawing, so the transforms below do not reach the
        // super call.
        poseStack.method_22903();
        class_238 bb = state.field_55310.method_72173();

        if (physicActive) {
            // Physics mode lifts the item by 0.02 when the stored ground flag is set and 0.15
            // otherwise. Multiplying by 57.3, about 180/π, treats field_53435 as radians.
            poseStack.method_46416(0.0F, access.useless$onGround() ? 0.02F : 0.15F, 0.0F);
            if (physic.randomRotation.get())
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(state.field_53435 * 57.3F));
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
            poseStack.method_22905(scale, scale, scale);
        } else {
            // halfHeight is the negated field_1322 of the bounds plus 0.0625. Multiplying it by
            // scale makes the lift grow with the enlarged model, added on top of a sine bob of
            // amplitude 0.1 raised by 0.1.
            float halfHeight = -(float) bb.field_1322 + 0.0625F;
            poseStack.method_46416(0.0F,
                class_3532.method_15374(state.field_53328 / 10.0F + state.field_53435) * 0.1F + 0.1F + halfHeight * scale,
                0.0F);
            poseStack.method_22907(class_7833.field_40716.rotation(class_1542.method_27314(state.field_53328, state.field_53435)));
            poseStack.method_22905(scale, scale, scale);
        }

        // Draws with the transformed pose stack, the shadowed field_4725 and the bounds read
        // above.
        class_916.method_72986(poseStack, collector, state.field_61820, state, field_4725, bb);
        poseStack.method_22909();
        // The super submit runs after the pop, so it uses the caller's untransformed pose.
        super.method_3936(state, poseStack, collector, camState);
    }
}
