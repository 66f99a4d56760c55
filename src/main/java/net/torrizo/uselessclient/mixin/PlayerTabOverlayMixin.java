/*
 * Changes class_355 in four ways while TablistModule is active, with ModuleManager checked on each
 * call. method_1923 is replaced by a scaled, colored ping number. field_2153 and field_2154 are
 * nulled for the length of method_1919 and restored at its return. In method_1919, the color
 * argument of the second and third method_25294 calls is swapped for the module's opacity and row
 * color. The HEAD and RETURN hooks on method_1919 share useless$h and useless$f, so they work as a
 * pair.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_640;
import net.torrizo.uselessclient.modules.TablistModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public class PlayerTabOverlayMixin {

	@Shadow
	private @Nullable class_2561 field_2153;

	@Shadow
	private @Nullable class_2561 field_2154;

	/**
	 * Carry field_2153 and field_2154 from the HEAD hook to the RETURN hook, so nulled values come
	 * back after method_1919.
	 */
	@Unique private class_2561 useless$h;
	@Unique private class_2561 useless$f;

	@Inject(method = "method_1923", at = @At("HEAD"), cancellable = true)
	private void useless$pingNumber(class_332 graphics, int width, int x, int y,
									class_640 info, CallbackInfo ci)
	{
		TablistModule mod = ModuleManager.get(TablistModule.class);
		if (mod == null || !mod.isActive() || !mod.pingNumbers.getValue()) return;

		int ping = info.method_2959();
		int color;
		if (mod.staticPingColor.getValue()) {
			color = mod.pingColor.getValue();
		} else {
			// A ping of 100 is not below 60 but is below 150, so it gets 0xFFFFFF55. Any ping of
			// 300 or more falls through to 0xFFFF5555.
			color = ping < 60 ? 0xFF55FF55 : ping < 150 ? 0xFFFFFF55 : ping < 300 ? 0xFFFFAA00 : 0xFFFF5555;
		}

		class_327 font = class_310.method_1551().field_1772;
		String pingText = String.valueOf(ping);
		float scale = 0.75f;
		float textW = font.method_1727(pingText) * scale;

		graphics.method_51448().pushMatrix();
		// textW is measured at 0.75 scale before scaling, which right-aligns the text one pixel
		// inside x + width. For example, x 10, width 80 and a text 16 wide (12 scaled) start at 10
		// + 80 - 1 - 12 = 77.
		graphics.method_51448().translate(x + width - 1 - textW, y + 1);
		graphics.method_51448().scale(scale, scale);
		graphics.method_51433(font, pingText, 0, 0, color, true);
		graphics.method_51448().popMatrix();

		// Cancelling skips the original method_1923 body, so only the number is drawn. With the
		// module or setting off, the early return leaves the original drawing.
		ci.cancel();
	}

	@Inject(method = "method_1919", at = @At("HEAD"))
	private void useless$hideHeaderStart(class_332 graphics, int width, class_269 objective,
										 @Nullable class_266 objective2, CallbackInfo ci) {
		TablistModule mod = ModuleManager.get(TablistModule.class);
		// Saving happens before the hide check, so the RETURN hook restores the values seen at
		// HEAD whether or not they were nulled.
		useless$h = this.field_2153;
		useless$f = this.field_2154;
		if (mod != null && mod.isActive() && mod.hideHeader.getValue()) {
			this.field_2153 = null;
			this.field_2154 = null;
		}
	}

	@Inject(method = "method_1919", at = @At("RETURN"))
	private void useless$hideHeaderEnd(class_332 graphics, int width, class_269 objective,
									   @Nullable class_266 objective2, CallbackInfo ci) {
		this.field_2153 = useless$h;
		this.field_2154 = useless$f;
	}

	@ModifyArg(
			method = "method_1919",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 1),
			index = 4
	)
	private int useless$opacity(int color) {
		TablistModule tab = ModuleManager.get(TablistModule.class);
		if (tab == null || !tab.isActive()) return color;
		// The setting is scaled by 2.55 and shifted into the alpha byte, with RGB left at zero and
		// the original color discarded. A value of 50 gives (int)127.49… = 127, so 0x7F000000.
		int a = (int) (tab.opacity.get().doubleValue() * 2.55) << 24;
		return a;
	}

	@ModifyArg(
			method = "method_1919",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 2),
			index = 4
	)
	private int useless$rowColor(int original) {
		TablistModule mod = ModuleManager.get(TablistModule.class);
		if (mod == null || !mod.isActive()) return original;
		// The whole ARGB value from rowColor replaces the original, alpha included.
		return mod.rowColor.getValue();
	}
}
