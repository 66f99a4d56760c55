/*
 * Lets code outside class_1041 call its method_4479 through useless$setMode(), which also runs
 * WindowBorderlessMixin's hook.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_1041.class)
public interface WindowInvoker {

	@Invoker("method_4479")
	void useless$setMode();
}
