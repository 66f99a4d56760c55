/*
 * Takes over class_1041.method_4479 when field_5191 is set and the borderless setting in
 * ClientSettings is on. It saves the current bounds into field_5175, field_5185, field_5174 and
 * field_5184, sets field_5183, field_5198, field_5182 and field_5197 from the monitor, removes
 * decoration, places the window over the monitor, and cancels the original. When either condition
 * fails, it restores decoration if the window was borderless and lets the original run.
 */
package net.torrizo.uselessclient.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_313;
import net.minecraft.class_319;
import net.minecraft.class_323;
import net.torrizo.uselessclient.UselessClient;
import net.torrizo.uselessclient.modules.ClientSettings;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1041.class)
public abstract class WindowBorderlessMixin {

	@Shadow @Final private long field_5187;
	@Shadow @Final private class_323 field_5195;
	@Shadow private boolean field_5191;
	@Shadow private int field_5183;
	@Shadow private int field_5198;
	@Shadow private int field_5182;
	@Shadow private int field_5197;
	@Shadow private int field_5175;
	@Shadow private int field_5185;
	@Shadow private int field_5174;
	@Shadow private int field_5184;

	@Inject(method = "method_4479", at = @At("HEAD"), cancellable = true)
	private void useless$borderless(CallbackInfo ci) {
		// Borderless here means undecorated and not attached to a monitor, which is the state this
		// hook leaves behind.
		boolean wasBorderless = GLFW.glfwGetWindowAttrib(field_5187, GLFW.GLFW_DECORATED) == GLFW.GLFW_FALSE
				&& GLFW.glfwGetWindowMonitor(field_5187) == 0;

		if (!field_5191) {
			if (wasBorderless) {
				GLFW.glfwSetWindowAttrib(field_5187, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
			}
			return;
		}

		ClientSettings settings = UselessClient.getPlayerState();
		if (settings == null || !settings.borderless.getValue()) {
			if (wasBorderless) {
				GLFW.glfwSetWindowAttrib(field_5187, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
			}
			return;
		}

		class_313 monitor = field_5195.method_1681((class_1041) (Object) this);
		// With no monitor found, the hook returns without cancelling, so the original method_4479
		// runs.
		if (monitor == null) return;
		class_319 videoMode = monitor.method_1617();

		// remember the windowed bounds before switching to borderless
		if (!wasBorderless && GLFW.glfwGetWindowMonitor(field_5187) == 0L) {
			// Skipped when already borderless, so a repeated call does not overwrite the saved
			// bounds with the monitor's.
			field_5175 = field_5183;
			field_5185 = field_5198;
			field_5174 = field_5182;
			field_5184 = field_5197;
		}

		// Position comes from the monitor and size from its video mode, so the window covers
		// exactly that monitor.
		field_5183 = monitor.method_1616();
		field_5198 = monitor.method_1618();
		field_5182 = videoMode.method_1668();
		field_5197 = videoMode.method_1669();

		GLFW.glfwSetWindowAttrib(field_5187, GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
		// Passing monitor 0 keeps the window windowed at the new bounds. GLFW_DONT_CARE leaves the
		// refresh rate unset.
		GLFW.glfwSetWindowMonitor(field_5187, 0L, field_5183, field_5198, field_5182, field_5197, GLFW.GLFW_DONT_CARE);

		ci.cancel();
	}
}
