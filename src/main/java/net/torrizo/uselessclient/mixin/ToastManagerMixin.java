/*
 * Drops a toast by cancelling class_374.method_1999 at its head. This happens only when
 * ToastControlModule is active and the setting matching the toast's class is on.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11469;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_368;
import net.minecraft.class_370;
import net.minecraft.class_372;
import net.minecraft.class_374;
import net.torrizo.uselessclient.modules.ToastControlModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_374.class)
public class ToastManagerMixin {

	@Inject(method = "method_1999", at = @At("HEAD"), cancellable = true)
	private void useless$filter(class_368 toast, CallbackInfo ci) {
		ToastControlModule tc = ModuleManager.get(ToastControlModule.class);
		if (tc == null || !tc.isActive()) return;

		// Each of the five classes is tested with instanceof against its own setting. A toast
		// matching none of them is never hidden, and a subclass of a listed class follows that
		// class's setting.
		boolean hide =
				(toast instanceof class_366 && tc.hideRecipeToasts.getValue()) ||
				(toast instanceof class_367 && tc.hideAdvancementToasts.getValue()) ||
				(toast instanceof class_372 && tc.hideTutorialToasts.getValue()) ||
				(toast instanceof class_370 && tc.hideSystemToasts.getValue()) ||
				(toast instanceof class_11469 && tc.hideMusicToasts.getValue());

		if (hide) ci.cancel();
	}
}
