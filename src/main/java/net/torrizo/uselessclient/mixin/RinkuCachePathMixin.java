package net.torrizo.uselessclient.mixin;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.torrizo.uselessclient.modules.CefCacheLocator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Only the returned CEF cache path is touched: it is passed through CefCacheLocator,
 * which may hand out a separate cache folder. require=0 keeps the game running if the
 * library method is renamed.
 */
@Environment(EnvType.CLIENT)
@Pseudo
@Mixin(targets = "de.keksuccino.rinku.util.CefUtil", remap = false)
public abstract class RinkuCachePathMixin {

	/**
	 * At RETURN the original path is already computed. The handler is static because the target
	 * method is static, and a null result is passed through unchanged.
	 */
	@Inject(method = "resolvePersistentCefCachePath", at = @At("RETURN"), cancellable = true,
			remap = false, require = 0)
	private static void useless$ownCacheIfBusy(CallbackInfoReturnable<Path> cir) {
		Path resolved = cir.getReturnValue();
		if (resolved == null) return;
		cir.setReturnValue(CefCacheLocator.resolveFreeCacheDir(resolved));
	}
}
