/*
 * Replaces the cape rendering of class_972 with a curved cape drawn by CurveRenderer when
 * CosmeticsModule's layered cape option is on. The HEAD hook either returns early to let the
 * original method run, or cancels it and draws the replacement itself. The layer's own
 * method_64257, called with state.field_53418 and two class_10190 values, decides whether to draw
 * nothing or to offset the cape. The matrix push and pop are paired, so the caller's transform is
 * unchanged afterwards.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_10186;
import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_972;
import net.torrizo.uselessclient.modules.CosmeticsModule;
import net.torrizo.uselessclient.modules.CurveRenderer;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_972.class)
public abstract class CapeLayerMixin extends class_3887<class_10055, class_591> {

    /**
     * The body never runs; the annotation binds calls to the target class's private method with
     * this signature.
     */
    @Shadow
    private boolean method_64257(class_1799 stack, class_10186.class_10190 slot) {
        throw new AssertionError();
    }

    /**
     * Exists only to satisfy the class_3887 constructor; this class is never constructed itself.
     */
    private CapeLayerMixin(class_3883<class_10055, class_591> context) {
        super(context);
    }

    @Inject(method = "method_4177(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10055;FF)V", at = @At("HEAD"), cancellable = true)
    private void useless$layered(class_4587 stack, class_11659 buffers, int light,
            class_10055 state, float limbSwing, float limbSwingAmount, CallbackInfo ci) {
        CosmeticsModule cosmetics = ModuleManager.getModule(CosmeticsModule.class);

        // Any failed condition falls through to the original rendering, including a state whose
        // field_53520 has no comp_1627 value, which the render call below dereferences.
        if (cosmetics == null || !cosmetics.isActive() || !cosmetics.layeredCape.get() || state.field_53333 || !state.field_53532
                || state.field_53520.comp_1627() == null) {
            return;
        }

        // Cancelled before the next check, so when that check passes, no cape is drawn at all.
        ci.cancel();

        if (method_64257(state.field_53418, class_10186.class_10190.field_54127)) {
            return;
        }

        // Applies the transform of model part field_3391, so the cape follows that part.
        stack.method_22903();
        ((class_591) (Object) method_17165()).field_3391.method_22703(stack);

        if (method_64257(state.field_53418, class_10186.class_10190.field_54125)) {
            // Shifts the cape by -3.4/64 on y and 4.4/64 on z.
            stack.method_46416(0.0F, -3.4f/64, 4.4f/64);
        }

        CurveRenderer.render(stack, buffers, state, state.field_53520.comp_1627().comp_3627(), light);
        // Matching pop for the push above; without it the cape transform would stay on the
        // caller's stack.
        stack.method_22909();
    }
}
