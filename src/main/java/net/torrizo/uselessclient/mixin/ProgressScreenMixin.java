/*
 * Replaces the render method of class_435 with LoadingScreen.drawLoadingScreen when
 * LoadingScreen.shouldSkipLoading() is true and field_2543 is false. It passes the screen size,
 * title and detail text built from the shadowed fields, and a progress fraction.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_435;
import net.torrizo.uselessclient.modules.LoadingScreen;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_435.class)
public abstract class ProgressScreenMixin {
	@Shadow private @Nullable class_2561 field_2541;
	@Shadow private @Nullable class_2561 field_2544;
	@Shadow private int field_2542;
	@Shadow private boolean field_2543;

	@Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
	private void useless$render(class_332 graphics, int mouseX, int mouseY, float partialTick,
								CallbackInfo ci) {
		if (!LoadingScreen.shouldSkipLoading() || field_2543) return;
		ci.cancel();
		class_435 self = (class_435) (Object) this;
		// A null field_2541 falls back to Loading. A null field_2544 gives an empty detail even
		// when field_2542 is above zero.
		String title = this.field_2541 != null ? this.field_2541.getString() : "Loading";
		String detail = this.field_2544 != null
				? this.field_2544.getString() + (field_2542 > 0 ? "  " + field_2542 + "%" : "") : "";
		// field_2542 of 45 appends two spaces and 45% to the detail and passes 0.45f. Zero or
		// below adds no percentage and passes -1f.
		LoadingScreen.drawLoadingScreen(graphics, self.field_22789, self.field_22790,
				title, detail, field_2542 > 0 ? field_2542 / 100f : -1f);
	}
}
