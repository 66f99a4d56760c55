/*
 * Hooks module behaviour into HUD and item rendering. registerHudElements uses HudElementRegistry
 * to wrap vanilla HUD elements, so each wrapper looks up its module through ModuleManager on every
 * frame. Most wrappers draw the vanilla element unchanged when their module is missing or
 * inactive. It also adds new elements for the zoom scope, the vignette, the screenshot preview and
 * pickups, and registers item overlay, tooltip line and tooltip component callbacks. renderScaled
 * and hideWhen are shared helpers for these wrappers, and renderCrosshair picks between the
 * vanilla and custom crosshair.
 */
package net.torrizo.uselessclient.modules;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.DrawItemStackOverlayCallback;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4174;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

public final class HudOverlays {
	private HudOverlays() {
	}

	public static void registerHudElements() {
		// When the module is active, the boss bar is either hidden or scaled about the top centre
		// of the screen and moved down by offsetY.
		HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR, original -> (graphics, deltaTracker) -> {
			BossBar bossBar = ModuleManager.getModule(BossBar.class);
			if (bossBar == null || !bossBar.isActive())
				original.render(graphics, deltaTracker);
			else if (!bossBar.hideBossBar.get())
				renderScaled(graphics, original, deltaTracker, graphics.method_51421() / 2f, 0, bossBar.scale.get(), 0, bossBar.offsetY.get());
		});
		// The scoreboard scales about the middle of the right edge, so it shrinks toward where it
		// sits; the offsets move it afterwards.
		HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, original -> (graphics, deltaTracker) -> {
			ScoreboardModule scoreboard = ModuleManager.getModule(ScoreboardModule.class);
			if (scoreboard == null || !scoreboard.isActive())
				original.render(graphics, deltaTracker);
			else if (!scoreboard.hideScoreboard.get())
				renderScaled(graphics, original, deltaTracker, graphics.method_51421(), graphics.method_51443() / 2f, scoreboard.scale.get(), scoreboard.offsetX.get(), scoreboard.offsetY.get());
		});
		// Titles scale about the screen centre, with no offset.
		HudElementRegistry.replaceElement(VanillaHudElements.TITLE_AND_SUBTITLE, original -> (graphics, deltaTracker) -> {
			TitleTweakerModule titleTweaker = ModuleManager.getModule(TitleTweakerModule.class);
			if (titleTweaker == null || !titleTweaker.isActive())
				original.render(graphics, deltaTracker);
			else if (!titleTweaker.hideTitles.get())
				renderScaled(graphics, original, deltaTracker, graphics.method_51421() / 2f, graphics.method_51443() / 2f, titleTweaker.scale.get(), 0, 0);
		});
		// Subtitles have no hide setting: when active they always draw, scaled about the
		// bottom-right corner.
		HudElementRegistry.replaceElement(VanillaHudElements.SUBTITLES, original -> (graphics, deltaTracker) -> {
			SubtitlesModule subtitles = ModuleManager.getModule(SubtitlesModule.class);
			if (subtitles == null || !subtitles.isActive())
				original.render(graphics, deltaTracker);
			else
				renderScaled(graphics, original, deltaTracker, graphics.method_51421(), graphics.method_51443(), subtitles.scale.get(), 0, 0);
		});
		// The hotbar and the held item tooltip share hideHotbar, and the experience level and info
		// bar share hideXp. Each condition is evaluated on every frame.
		hideWhen(VanillaHudElements.HOTBAR, () -> getHudModule().isHudIdle() && getHudModule().hideHotbar.get());
		hideWhen(VanillaHudElements.HELD_ITEM_TOOLTIP, () -> getHudModule().isHudIdle() && getHudModule().hideHotbar.get());
		hideWhen(VanillaHudElements.EXPERIENCE_LEVEL, () -> getHudModule().isHudIdle() && getHudModule().hideXp.get());
		hideWhen(VanillaHudElements.INFO_BAR, () -> getHudModule().isHudIdle() && getHudModule().hideXp.get());
		// The health, food and armour bars hide together, but only when the module is active,
		// hideStats is set, health is full and the HUD is idle.
		for (class_2960 element : new class_2960[]{VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.ARMOR_BAR})
			hideWhen(element, () -> getHudModule().isActive() && getHudModule().hideStats.get() && getHudModule().isHealthFull() && getHudModule().isHudIdle());
		HudElementRegistry.attachElementBefore(VanillaHudElements.MISC_OVERLAYS, class_2960.method_60655("uselessclient", "zoom_scope"), (graphics, deltaTracker) -> {
			Zoom zoom = ModuleManager.getModule(Zoom.class);
			if (zoom == null || !zoom.isZooming() || !zoom.spyglassTexture.get())
				return;

			// The scope is the largest centred square. On 854x480, size is 480, x is 187 and y is
			// 0, so the top and bottom bars have zero height and the side bars are 187 wide.
			int size = Math.min(graphics.method_51421(), graphics.method_51443());
			int x = (graphics.method_51421() - size) / 2;
			int y = (graphics.method_51443() - size) / 2;
			graphics.method_25290(class_10799.field_56883, class_2960.method_60656("textures/misc/spyglass_scope.png"), x, y, 0, 0, size, size, size, size);
			// Opaque black fills the four bands around the square: above it, below it, then left
			// and right of it.
			graphics.method_25294(0, 0, graphics.method_51421(), y, 0xFF000000);
			graphics.method_25294(0, y + size, graphics.method_51421(), graphics.method_51443(), 0xFF000000);
			graphics.method_25294(0, y, x, y + size, 0xFF000000);
			graphics.method_25294(x + size, y, graphics.method_51421(), y + size, 0xFF000000);
		});
		// Delegates on every frame whenever the module exists; no isActive check is made here.
		HudElementRegistry.attachElementBefore(VanillaHudElements.MISC_OVERLAYS, class_2960.method_60655("uselessclient", "low_health_vignette"), (graphics, deltaTracker) -> {
			WarningsModule warnings = ModuleManager.getModule(WarningsModule.class);
			if (warnings != null)
				warnings.renderVignette(graphics);
		});
		// Only the wrapping happens here; the decision is made in renderCrosshair.
		HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (graphics, deltaTracker) -> renderCrosshair(graphics, deltaTracker, original));
		// The timer is drawn over the vanilla icons, so it goes when they are hidden.
		HudElementRegistry.replaceElement(VanillaHudElements.STATUS_EFFECTS, original -> (graphics, deltaTracker) -> {
			PotionEffectsModule potions = ModuleManager.getModule(PotionEffectsModule.class);
			if (potions != null && potions.shouldHideVanillaIcons())
				return;
			original.render(graphics, deltaTracker);
			// The timer is drawn after the vanilla icons so that it sits on top of them.
			EffectTimerHud timer = ModuleManager.getModule(EffectTimerHud.class);
			if (timer != null && timer.isActive())
				timer.renderEffects(graphics);
		});
		// addLast puts the preview after all other HUD elements, so it draws above them.
		HudElementRegistry.addLast(class_2960.method_60655("uselessclient", "screenshot_preview"), (graphics, deltaTracker) -> {
			ScreenshotModule screenshot = ModuleManager.getModule(ScreenshotModule.class);
			if (screenshot != null)
				screenshot.renderPreview(graphics);
		});
		// Placed directly after the hotbar in draw order.
		HudElementRegistry.attachElementAfter(VanillaHudElements.HOTBAR, class_2960.method_60655("uselessclient", "pickups"), (graphics, deltaTracker) -> {
			InventoryModule inventory = ModuleManager.getModule(InventoryModule.class);
			if (inventory != null)
				inventory.renderPickups(graphics);
		});
		DrawItemStackOverlayCallback.EVENT.register((graphics, textRenderer, stack, x, y) -> {
			PotionHelpModule potionHelp = ModuleManager.getModule(PotionHelpModule.class);
			if (potionHelp != null)
				potionHelp.renderPotionOverlay(graphics, textRenderer, stack, x, y);
		});
		ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
			TooltipsModule tooltips = ModuleManager.getModule(TooltipsModule.class);
			if (tooltips != null && tooltips.isActive()) {
				// Remaining durability is max minus damage, so a max of 250 with 40 damage shows
				// 210 / 250.
				if (tooltips.showDurability.get() && stack.method_7963())
					lines.add(class_2561.method_43470("Durability: " + (stack.method_7936() - stack.method_7919()) + " / " + stack.method_7936()).method_27692(class_124.field_1080));
				if (tooltips.showRepairCost.get()) {
					Integer repairCost = stack.method_58694(class_9334.field_49639);
					// A missing or zero repair cost adds no line.
					if (repairCost != null && repairCost > 0)
						lines.add(class_2561.method_43470("Repair Cost: " + repairCost).method_27692(class_124.field_1080));
				}
				if (tooltips.showItemId.get())
					lines.add(class_2561.method_43470(class_7923.field_41178.method_10221(stack.method_7909()).toString()).method_27692(class_124.field_1063));
			}

			// The food line is independent of TooltipsModule and applies to any stack that carries
			// the food component.
			SaturationModule saturation = ModuleManager.getModule(SaturationModule.class);
			class_4174 food = stack.method_58694(class_9334.field_50075);
			// The line is added for the Always choice, or for Shift Only when the client check
			// also passes. Locale.ROOT keeps a dot as the decimal separator, so 7.2 shows as +7.2.
			if (saturation != null && saturation.isActive() && food != null && (saturation.tooltipFoodValues.isSelected("Always") || saturation.tooltipFoodValues.isSelected("Shift Only") && class_310.method_1551().method_74187()))
				lines.add(class_2561.method_43470("§6🍖 +" + food.comp_2491() + (saturation.tooltipSaturation.get() ? String.format(Locale.ROOT, "  §e✦ +%.1f", food.comp_2492()) : "")));
		});
		// Returning null for any other data leaves it to other listeners.
		TooltipComponentCallback.EVENT.register(data -> data instanceof ItemGridTooltip bundle ? new ItemGridTooltip.TooltipRenderer(bundle) : null);
	}

	/**
	 * An active custom crosshair takes the place of the vanilla one (vanilla hides its own outside
	 * first person; the custom one shows there only when asked). Addons and the attack indicator
	 * draw on top wherever a crosshair shows.
	 */
	static void renderCrosshair(class_332 graphics, class_9779 deltaTracker, HudElement vanilla) {
		CustomCrosshair crosshair = ModuleManager.getModule(CustomCrosshair.class);
		boolean custom = crosshair != null && crosshair.isActive();
		if (!custom)
			vanilla.render(graphics, deltaTracker);
		// Outside first person this returns early unless the custom crosshair is active and
		// visible in third person. Addons and the attack indicator are then skipped as well.
		if (!class_310.method_1551().field_1690.method_31044().method_31034() && !(custom && crosshair.isThirdPersonVisible()))
			return;
		if (custom)
			crosshair.render(graphics);
		CrosshairAddons addons = ModuleManager.getModule(CrosshairAddons.class);
		if (addons != null && addons.isActive())
			addons.renderOverlay(graphics);
		AttackIndicatorModule indicator = ModuleManager.getModule(AttackIndicatorModule.class);
		if (indicator != null && indicator.isActive())
			indicator.render(graphics);
	}

	/**
	 * The module is looked up again on each call, so the hide conditions always see the current
	 * registration.
	 */
	private static AutohideHud getHudModule() {
		return ModuleManager.getModule(AutohideHud.class);
	}

	/**
	 * The original element is skipped while shouldHide is true; the supplier is evaluated on every
	 * frame.
	 */
	private static void hideWhen(class_2960 element, BooleanSupplier shouldHide) {
		HudElementRegistry.replaceElement(element, original -> (graphics, deltaTracker) -> {
			if (!shouldHide.getAsBoolean())
				original.render(graphics, deltaTracker);
		});
	}

	/**
	 * A point p ends up at origin + offset + scale*(p - origin). With scale 0.5 and origin x 200,
	 * x 300 lands at 250 before the offset. Push and pop keep this transform away from later
	 * elements.
	 */
	private static void renderScaled(class_332 graphics, HudElement original, class_9779 deltaTracker, float originX, float originY, float scale, float offsetX, float offsetY) {
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(originX + offsetX, originY + offsetY);
		graphics.method_51448().scale(scale, scale);
		graphics.method_51448().translate(-originX, -originY);
		original.render(graphics, deltaTracker);
		graphics.method_51448().popMatrix();
	}
}
