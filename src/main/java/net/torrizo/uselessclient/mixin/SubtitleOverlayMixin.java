/*
 * Recolors the text that class_359.method_1957 draws through method_27535, when SubtitlesModule is
 * active with coloredSubtitles on.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_359;
import net.torrizo.uselessclient.modules.SubtitlesModule;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Environment(EnvType.CLIENT)
@Mixin(class_359.class)
public class SubtitleOverlayMixin {

	@ModifyArg(
			method = "method_1957",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/class_332;method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V"
			),
			index = 4
	)
	private int useless$color(int c) {
		SubtitlesModule s = ModuleManager.get(SubtitlesModule.class);
		if (s != null && s.isActive() && s.coloredSubtitles.getValue()) {
			// Alpha comes from the original and RGB from tint. For example, c 0x80FFFFFF with tint
			// 0xFF00AAFF gives 0x8000AAFF.
			return (c & 0xFF000000) | (s.tint.getValue() & 0x00FFFFFF);
		}
		return c;
	}
}
