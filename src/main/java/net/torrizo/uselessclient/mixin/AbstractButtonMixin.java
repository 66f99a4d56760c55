/*
 * Takes over class_4264.method_75794 when the player's styledButtons setting is on. It draws a
 * rounded panel in one of three styles (inactive, hovered or idle) and then cancels the original
 * drawing. When there is no player state or the setting is off, it returns early and the original
 * drawing runs unchanged.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4264;
import net.torrizo.uselessclient.UselessClient;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.DrawUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4264.class)
public abstract class AbstractButtonMixin {
    @Inject(method = "method_75794", at = @At("HEAD"), cancellable = true)
    private void useless$glassButton(class_332 context, CallbackInfo ci) {
        ClientSettings settings = UselessClient.getPlayerState();
        if (settings == null || !settings.styledButtons.getValue()) {
            return;
        }
        class_339 button = (class_339) (Object) this;
        int x = button.method_46426();
        int y = button.method_46427();
        int w = button.method_25368();
        int h = button.method_25364();
        // Corner radius is half the height, capped at 6: a 20-pixel button gets 6, an 8-pixel one
        // gets 4.
        int arc = Math.min(6, h / 2);
        // Hover also requires field_22763, so a button with field_22763 false never shows the
        // hover style.
        boolean hovered = button.method_25367() && button.field_22763;
        if (!button.field_22763) {
            DrawUtil.drawRoundedPanel(context, x, y, w, h, arc, -1878257898, 268435455);
        } else if (hovered) {
            DrawUtil.fillGradientRect(context, x, y, w, h, arc, -12877066, -14494738);
            // The inner fill is inset by 1 pixel on every side over the gradient, and its radius
            // is reduced by 1 but kept at least 0 so an arc of 0 stays valid.
            DrawUtil.fillRoundedRect(context, x + 1, y + 1, w - 2, h - 2, Math.max(0, arc - 1), -266854350);
            // A 1-pixel line at y+2 that spans the width between the two corner radii.
            context.method_25294(x + arc, y + 2, x + w - arc, y + 3, 352321535);
        } else {
            DrawUtil.drawRoundedPanel(context, x, y, w, h, arc, -804252903, 788529151);
        }
        // Reached only on the styled path, so the original drawing is skipped only when one of the
        // branches above has drawn.
        ci.cancel();
    }
}
