/*
 * Hooks the client's main class in several places: the per-entity outline decision, screen
 * switches, a point in each pass of method_1523, the window title, and four interaction entry
 * points. Each hook looks its module up through ModuleManager and treats a null lookup as "feature
 * off", which falls back to vanilla behavior. Replacing the title screen depends on the static
 * MainMenuScreen.vanillaMenuRequested flag, which this class clears once a vanilla title screen
 * has passed through.
 */
package net.torrizo.uselessclient.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5375;
import net.torrizo.uselessclient.modules.BenchmarkModule;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.MainMenuScreen;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.MobOverlay;
import net.torrizo.uselessclient.modules.PackOrganizerModule;
import net.torrizo.uselessclient.modules.RewindModule;
import net.torrizo.uselessclient.modules.FreecamModule;
import net.torrizo.uselessclient.modules.ScreenFactory;
import net.torrizo.uselessclient.modules.ScreenStream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftMixin {

	@ModifyReturnValue(method = "method_27022", at = @At("RETURN"))
	private boolean useless$mobOverlay(boolean original, class_1297 entity) {
		// A vanilla true is always kept, so the module can add highlighted entities but never
		// remove one.
		if (original) return true;
		MobOverlay module = ModuleManager.getModule(MobOverlay.class);
		return module != null && module.shouldHighlight(entity);
	}

	@ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
	private class_437 useless$titleScreen(class_437 screen) {
		ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
		// The exact class comparison means subclasses of class_442 are not swapped. While
		// vanillaMenuRequested is set, the vanilla title screen passes through unreplaced.
		if (screen != null
				&& screen.getClass() == class_442.class
				&& settings != null
				&& settings.mainMenu.getValue()
				&& !MainMenuScreen.vanillaMenuRequested) {
			return new MainMenuScreen();
		}
		// Only a pack screen whose title is the translatable key "resourcePack.title" is replaced,
		// so other screens of the same class pass through unchanged. The parent passed on is
		// field_1755, read before the switch takes place.
		if ((Object) screen instanceof class_5375 pack
				&& pack.method_25440().method_10851() instanceof class_2588 title
				&& title.method_11022().equals("resourcePack.title")) {
			PackOrganizerModule module = ModuleManager.getModule(PackOrganizerModule.class);
			if (module != null && module.isEnabled() && module.replaceResourcePackScreen.getValue()) {
				return ScreenFactory.packOrganizerScreen(((class_310) (Object) this).field_1755);
			}
		}
		// Clearing the flag makes a vanilla-menu request one-shot. The flagged pass lets the
		// vanilla screen through and resets the flag, so the next title screen is replaced again.
		if (screen instanceof class_442) {
			MainMenuScreen.vanillaMenuRequested = false;
		}
		return screen;
	}

	/**
	 * Injected just after the method_1237 call. Each pass hands the object from method_1522 to
	 * ScreenStream, then ticks rewind capture and the benchmark, in that order.
	 */
	@Inject(method = "method_1523",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/class_276;method_1237()V", shift = At.Shift.AFTER))
	private void useless$streamCapture(boolean tick, CallbackInfo ci) {
		class_310 mc = (class_310) (Object) this;
		ScreenStream.captureFrame(mc.method_1522());
		RewindModule.updateCapture();
		BenchmarkModule.tickActive();
	}

	@ModifyReturnValue(method = "method_24287", at = @At("RETURN"))
	private String useless$windowTitle(String original) {
		ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
		if (settings == null || !settings.windowTitle.getValue()) return original;
		// The regex only matches "Minecraft" plus an optional asterisk at the very start. For
		// example, "Minecraft* - Singleplayer" becomes "Useless Client - Singleplayer", while a
		// title with any other prefix is returned unchanged.
		return original.replaceFirst("^Minecraft\\*?", "Useless Client");
	}

	/** True while freecam is active; attacking, mining, using and picking are then blocked. */
	private static boolean useless$freecam() {
		FreecamModule free = ModuleManager.getModule(FreecamModule.class);
		return free != null && free.isActive();
	}

	@Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
	private void useless$noAttack(CallbackInfoReturnable<Boolean> cir) {
		// Setting false at the head skips the vanilla body. The three hooks below use the same
		// freecam check but cancel void methods instead.
		if (useless$freecam()) cir.setReturnValue(false);
	}

	@Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
	private void useless$noMining(boolean continuous, CallbackInfo ci) {
		if (useless$freecam()) ci.cancel();
	}

	@Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
	private void useless$noUse(CallbackInfo ci) {
		if (useless$freecam()) ci.cancel();
	}

	@Inject(method = "method_1511", at = @At("HEAD"), cancellable = true)
	private void useless$noPick(CallbackInfo ci) {
		if (useless$freecam()) ci.cancel();
	}
}
