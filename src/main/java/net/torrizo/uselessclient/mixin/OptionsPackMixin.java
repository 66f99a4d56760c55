/*
 * Before class_315.method_1627 runs, passes the options instance to UselitePack.applyPack, so the
 * pack change is made ahead of the vanilla handling. The class_3283 argument is received but not
 * used.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;
import net.minecraft.class_3283;
import net.torrizo.uselessclient.modules.UselitePack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public class OptionsPackMixin {

	@Inject(method = "method_1627", at = @At("HEAD"))
	private void useless$uselite(class_3283 packs, CallbackInfo ci) {
		UselitePack.applyPack((class_315) (Object) this);
	}
}
