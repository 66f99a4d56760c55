/*
 * When DarkModeModule is active, runs after class_437.method_25420 and fills the whole
 * method_51421 by method_51443 area with a translucent dark color. ModMenuScreen, HudEditorScreen
 * and MainMenuScreen are skipped.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.torrizo.uselessclient.modules.HudEditorScreen;
import net.torrizo.uselessclient.modules.ModMenuScreen;
import net.torrizo.uselessclient.modules.MainMenuScreen;
import net.torrizo.uselessclient.modules.DarkModeModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public class ScreenMixin {

	@Inject(method = "method_25420", at = @At("TAIL"))
	private void useless$darkMode(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		if (((Object) this) instanceof ModMenuScreen) return;
		if (((Object) this) instanceof HudEditorScreen) return;
		if (((Object) this) instanceof MainMenuScreen) return;

		DarkModeModule dm = ModuleManager.get(DarkModeModule.class);
		if (dm == null || !dm.isActive()) return;

		// The darkness setting is scaled by 2.55 into an alpha value. A darkness of 50 gives
		// (int)127.49… = 127, making argb 0x7F05070C.
		int alpha = (int)(dm.darkness.get().doubleValue() * 2.55);
		int color = 0x05070C;
		int argb = (alpha << 24) | color;

		graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(), argb);
	}
}
