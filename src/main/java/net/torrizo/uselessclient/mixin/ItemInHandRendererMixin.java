/*
 * Adjusts first-person hand rendering for three modules. A HEAD hook can cancel drawing of one
 * hand entirely. A hook placed right after the first pose push scales one item for
 * TotemAnimationModule and applies ViewModelModule offsets inside that pushed frame. A hook at the
 * end of the update method overwrites the shadowed progress and stack fields so the item-switch
 * animation has nothing to play.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_9334;
import net.torrizo.uselessclient.modules.AnimationsModule;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.TotemAnimationModule;
import net.torrizo.uselessclient.modules.ViewModelModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public class ItemInHandRendererMixin {

    /**
     * Injecting after the first push places these transforms on the frame the method just pushed
     * rather than on the caller's pose.
     */
    @Inject(
        method = "method_3228",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22903()V", shift = At.Shift.AFTER, ordinal = 0)
    )
    private void useless$viewModel(
            class_742 player, float tickDelta, float pitch, class_1268 hand,
            float swingProgress, class_1799 stack, float equipProgress,
            class_4587 poseStack, class_11659 collector, int light,
            CallbackInfo ci) {
        TotemAnimationModule totem = ModuleManager.getModule(TotemAnimationModule.class);
        // The totem scale is applied before the view-model transform, so it multiplies into
        // whatever offset follows.
        if (totem != null && totem.isActive() && stack.method_31574(class_1802.field_8288)) {
            float s = totem.inHandScale.getFloatValue();
            poseStack.method_22905(s, s, s);
        }

        ViewModelModule mod = ModuleManager.getModule(ViewModelModule.class);
        if (mod == null || !mod.isActive()) return;

        // Stacks carrying the class_9334.field_56396 component are moved down by shieldHeight
        // before the general hand transform.
        if (stack.method_57826(class_9334.field_56396))
            poseStack.method_46416(0f, -mod.shieldHeight.get(), 0f);
        mod.applyHandTransform(poseStack, hand);
    }

    /**
     * Runs at HEAD, so a cancelled hand never reaches the push hook above. An empty stack is never
     * hidden by this check.
     */
    @Inject(method = "method_3228", at = @At("HEAD"), cancellable = true)
    private void useless$hideOffHand(
            class_742 player, float tickDelta, float pitch, class_1268 hand,
            float swingProgress, class_1799 stack, float equipProgress,
            class_4587 poseStack, class_11659 collector, int light,
            CallbackInfo ci) {
        ViewModelModule mod = ModuleManager.getModule(ViewModelModule.class);
        if (mod != null && mod.isActive() && mod.shouldHideOffhand(hand) && !stack.method_7960())
            ci.cancel();
    }

    @Shadow private float field_4043;
    @Shadow private float field_4053;
    @Shadow private float field_4052;
    @Shadow private float field_4051;
    @Shadow private class_1799 field_4047;
    @Shadow private class_1799 field_4048;

    /**
     * Runs after each update when the toggle is on. The four progress floats are forced to 1 and
     * both cached stacks are set to the player's current ones, so no change is left to animate.
     */
    @Inject(method = "method_3220", at = @At("TAIL"))
    private void useless$noEquip(CallbackInfo ci) {
        AnimationsModule mod = ModuleManager.getModule(AnimationsModule.class);
        if (mod == null || !mod.isActive() || !mod.disableItemSwitchAnimation.get()) return;
        class_746 p = class_310.method_1551().field_1724;
        // Without a player only the floats are reset; the cached stacks keep their previous
        // values.
        if (p != null) {
            this.field_4047 = p.method_6047();
            this.field_4048 = p.method_6079();
        }
        this.field_4043 = 1f; this.field_4053 = 1f;
        this.field_4052 = 1f; this.field_4051 = 1f;
    }
}
