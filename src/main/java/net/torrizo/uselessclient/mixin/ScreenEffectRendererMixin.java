package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4603;
import net.torrizo.uselessclient.modules.TotemAnimationModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_4603.class)
public class ScreenEffectRendererMixin {

	/**
	 * With no ordinal given, every method_22905 call in method_70939 goes through here. An
	 * inactive module keeps a factor of 1, popAnimation off gives 0, and a popScale of 0.5 halves
	 * each axis.
	 */
	@Redirect(
			method = "method_70939",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22905(FFF)V")
	)
	private void useless$totemScale(class_4587 poseStack, float x, float y, float z) {
		TotemAnimationModule mod = ModuleManager.get(TotemAnimationModule.class);
		float scale = 1.0f;
		if (mod != null && mod.isActive()) {
			scale = mod.popAnimation.getValue() ? mod.popScale.getFloatValue() : 0.0f;
		}
		poseStack.method_22905(x * scale, y * scale, z * scale);
	}
}
