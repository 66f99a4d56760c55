/*
 * Intercepts client mouse input: it counts button presses, routes wheel scrolling through a
 * priority chain of modules, and reroutes the camera turn call. Both the click counter and the
 * scroll chain act only while no screen is open, which is tested through field_1779.field_1755.
 * Turn deltas are first divided by the zoom factor, then handed to exactly one of freecam,
 * perspective, or the original player turn.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;
import net.torrizo.uselessclient.modules.ChatPeek;
import net.torrizo.uselessclient.modules.FreecamModule;
import net.torrizo.uselessclient.modules.InputTracker;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.NoScrollModule;
import net.torrizo.uselessclient.modules.PerspectiveModule;
import net.torrizo.uselessclient.modules.Zoom;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseHandlerMixin {

    /**
     * Shadowed client instance; both hooks read its field_1755 to tell whether a screen is open.
     */
    @Shadow @Final private class_310 field_1779;

    @Inject(method = "method_1601", at = @At("HEAD"))
    private void useless$countClick(long window, class_11910 input, int action, CallbackInfo ci) {
        // Only action 1 (a press in GLFW terms) is counted, so a press-and-release adds one click
        // rather than two.
        if (action == 1 && field_1779.field_1755 == null) {
            InputTracker.recordClick(input.comp_4801());
        }
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void useless$zoomScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // Inside a screen, scrolling is left entirely to vanilla and no module sees it.
        if (field_1779.field_1755 != null) return;
        //Chat Peek gets the wheel first
        ChatPeek peek = ModuleManager.getModule(ChatPeek.class);
        // The chain runs in order: chat peek, then zoom, then no-scroll. The first module that
        // consumes the wheel cancels vanilla handling and ends the chain, so zoom never sees
        // scroll that chat peek claimed.
        if (peek != null && peek.onScroll(vertical)) {
            ci.cancel();
            return;
        }
        Zoom module = ModuleManager.getModule(Zoom.class);
        // A zero vertical value, such as a purely horizontal scroll, skips zoom but can still be
        // blocked by no-scroll.
        if (module != null && vertical != 0.0 && module.onScroll(vertical)) {
            ci.cancel();
            return;
        }
        NoScrollModule noScroll = ModuleManager.getModule(NoScrollModule.class);
        if (noScroll != null && noScroll.shouldBlockScroll()) {
            ci.cancel();
        }
    }

    @WrapOperation(
            method = "method_1606",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V")
    )
    private void useless$turn(class_746 player, double dx, double dy, Operation<Void> original) {
        //zoom scales the turn by its factor before any camera override sees it
        Zoom zoom = ModuleManager.getModule(Zoom.class);
        if (zoom != null && zoom.isZooming() && zoom.reduceSensitivity.getValue()) {
            // Both axes are divided by the same factor from getFovMultiplier(1.0F). For example, a
            // factor of 2 turns dx 10 and dy 4 into 5 and 2.
            float factor = zoom.getFovMultiplier(1.0F);
            dx /= factor;
            dy /= factor;
        }
        FreecamModule freecam = ModuleManager.getModule(FreecamModule.class);
        // Freecam takes precedence over perspective. When either one consumes the turn, the
        // original call is skipped, so the player entity's own turn never runs.
        if (freecam != null && freecam.isActive()) {
            freecam.turn(dx, dy);
            return;
        }
        PerspectiveModule perspective = ModuleManager.getModule(PerspectiveModule.class);
        if (perspective != null && perspective.active) {
            perspective.turnView(dx, dy);
            return;
        }
        original.call(player, dx, dy);
    }
}
