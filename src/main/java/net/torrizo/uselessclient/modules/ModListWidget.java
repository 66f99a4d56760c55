/*
 * Draws a scrollable list of ModManager's mods, filtered by a search string, and turns clicks into
 * toggles or opening a settings screen. render and onClick must receive the same bounds and search
 * text, because both filter the list again and shift rows by the same banner offset and scroll
 * position. render records the content height that scroll later uses to clamp its position. A map
 * keeps each switch's animation progress between frames.
 */
package net.torrizo.uselessclient.modules;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The searchable, scrollable mod list - icon on the left, name, version,
 * description, a small cog for mods that expose a settings screen, and a
 * sliding switch that turns the mod on or off.
 */
final class ModListWidget {
	private static final int ROW_HEIGHT = 34;

	private final class_310 client = class_310.method_1551();
	private final class_327 font = this.client.field_1772;
	/**
	 * Per-mod switch position from 0 (off) to 1 (on), kept between frames. Entries are never
	 * removed.
	 */
	private final Map<ModManager.ModInfo, Float> animProgress = new HashMap<>();
	private double scrollPos;
	private int contentHeight;

	private List<ModManager.ModInfo> filter2(String search) {
		String query = search.toLowerCase(Locale.ROOT).trim();
		// A mod matches when its name or description contains the query, ignoring case. An empty
		// query keeps every mod.
		return ModManager.getMods().stream().filter(mod -> query.isEmpty() || mod.getName().toLowerCase(Locale.ROOT).contains(query)
				|| mod.getDescription().toLowerCase(Locale.ROOT).contains(query)).toList();
	}

	private int bannerOffset(int y) {
		// Whenever changes are pending, the rows move down 22 pixels: the 18-pixel banner plus a
		// gap. onClick applies the same shift.
		return ModManager.hasPendingChanges() ? y + 22 : y;
	}

	void render(class_332 g, int x, int y, int width, int height, int mouseX, int mouseY, String search, float partialTicks) {
		if (ModManager.hasPendingChanges()) {
			DrawUtil.fillRoundedRect(g, x, y, width, 18, 6, 0x40FFD02F);
			DrawUtil.drawText(g, "Restart the game to apply mod changes.", x + 8, y + 5, 0xFFFFD02F);
		}
		int top = this.bannerOffset(y);
		int viewHeight = y + height - top;
		List<ModManager.ModInfo> mods = this.filter2(search);
		g.method_44379(x, top, x + width, top + viewHeight);
		int rowY = top - (int) this.scrollPos;
		for (ModManager.ModInfo mod : mods) {
			// Only rows that overlap the view are drawn, but rowY advances for every mod so
			// positions stay consistent.
			if (rowY + ROW_HEIGHT > top && rowY < top + viewHeight)
				this.renderRow(g, mod, x, rowY, width, mouseX, mouseY, top, viewHeight, partialTicks);
			rowY += ROW_HEIGHT;
		}
		this.contentHeight = mods.size() * ROW_HEIGHT;
		if (mods.isEmpty()) {
			DrawUtil.drawCenteredText(g, ModManager.getMods().isEmpty() ? "No other mods installed." : "No mods found.", x + width / 2, top + 30, 0xFF5E6779);
			DrawUtil.drawCenteredText(g, "The launcher can install the PvP pack (Settings > Install PvP pack mods).", x + width / 2, top + 44, 0xFF5E6779);
		}
		g.method_44380();
	}

	private void renderRow(class_332 g, ModManager.ModInfo mod, int x, int y, int width, int mouseX, int mouseY, int top, int viewHeight, float partialTicks) {
		boolean enabled = ModManager.isEnabled(mod);
		// A row is 30 pixels tall within a 34-pixel step, leaving a 4-pixel gap that onClick also
		// ignores.
		boolean hot = mouseY >= top && mouseY < top + viewHeight && DrawUtil.isInside(mouseX, mouseY, x, y, width, 30);
		DrawUtil.fillRoundedRect(g, x, y, width, 30, 7, hot ? 0xF01B2130 : 0xE0131722);

		// Mod icon, or the first letter on a dark tile.
		class_2960 icon = ModManager.getModIcon(mod);
		if (icon != null) {
			g.method_25290(class_10799.field_56883, icon, x + 7, y + 5, 0.0f, 0.0f, 20, 20, 20, 20);
		} else {
			DrawUtil.fillRoundedRect(g, x + 7, y + 5, 20, 20, 4, 0xFF1B2130);
			DrawUtil.drawCenteredText(g, mod.getName().substring(0, 1).toUpperCase(Locale.ROOT), x + 17, y + 11, 0xFF9AA3B5);
		}
		DrawUtil.drawText(g, this.font.method_27523(mod.getName() + "  §8" + mod.getVersion(), width - 150), x + 34, y + 5, enabled ? 0xFFF5F7FB : 0xFF9AA3B5);
		DrawUtil.drawText(g, this.font.method_27523(mod.getDescription().replace('\n', ' '), width - 150), x + 34, y + 16, 0xFF5E6779);

		// If ModManager's current state differs from the mod's own enabled() value, the row shows
		// a restart note instead of the cog. onClick uses the same test to decide whether the cog
		// area opens settings.
		if (enabled != mod.enabled()) {
			String note = enabled ? "on after restart" : "off after restart";
			DrawUtil.drawText(g, note, x + width - 150, y + 11, 0xFFFFD02F);
		} else {
			// Settings cog for mods with their own screen.
			if (ModManager.hasConfigScreen(mod)) {
				DrawUtil.fillRoundedRect(g, x + width - 62, y + 7, 18, 16, 6, DrawUtil.isInside(mouseX, mouseY, x + width - 62, y + 7, 18, 16) ? 0xFF2A3347 : 0xFF1B2130);
				IconRenderer.drawIcon(g, IconRenderer.SETTINGS_ICON, x + width - 58, y + 10, 10.0f, 0xFFF5F7FB);
			}
		}
		// Slide the toggle towards its target state over several frames.
		float target = enabled ? 1.0f : 0.0f;
		float current = this.animProgress.getOrDefault(mod, enabled ? 1.0f : 0.0f);
		// Each frame the switch moves 35% of the remaining distance per unit of partialTicks,
		// capped at a full jump. For example, from 0 with partialTicks 1 it goes to 0.35, then
		// 0.5775.
		current += (target - current) * Math.min(1.0f, partialTicks * 0.35f);
		this.animProgress.put(mod, current);
		DrawUtil.drawToggle(g, x + width - 36, y + 9, 26, 12, current);
	}

	/**
	 * Handles a click in the list. Clicking the settings cog opens the mod's
	 * in-game screen, anywhere else on a row toggles it.
	 *
	 * @return true if the click was consumed here.
	 */
	boolean onClick(double mouseX, double mouseY, int x, int y, int width, int height, String search, class_437 screen) {
		int top = this.bannerOffset(y);
		if (mouseY < top || mouseY >= y + height || mouseX < x || mouseX >= x + width)
			return false;
		List<ModManager.ModInfo> mods = this.filter2(search);
		// The row index is (mouseY - top + scrollPos) / 34. For example, 50 pixels into the view
		// with scroll 30 gives 80/34 = row 2. The remainder 12 is below 30, so the click is on the
		// row.
		int index = (int) ((mouseY - top + this.scrollPos) / ROW_HEIGHT);
		if (index < 0 || index >= mods.size() || (mouseY - top + this.scrollPos) % ROW_HEIGHT >= ROW_HEIGHT - 4)
			return false;
		ModManager.ModInfo mod = mods.get(index);
		// The cog's hit area runs from x+width-62 to x+width-44, matching the 18-pixel cog that
		// renderRow draws. The click is consumed even when no screen is returned.
		if (ModManager.isEnabled(mod) == mod.enabled() && ModManager.hasConfigScreen(mod) && mouseX >= x + width - 62 && mouseX < x + width - 44) {
			class_437 configScreen = ModManager.openConfigScreen(mod, screen);
			if (configScreen != null)
				this.client.method_1507(configScreen);
			return true;
		}
		// A click anywhere else on the row toggles the mod.
		ModManager.toggle(mod);
		return true;
	}

	void scroll(double verticalAmount, int viewHeight) {
		// Each unit scrolls 24 pixels. The position is clamped between 0 and contentHeight -
		// viewHeight + 22, using the height stored by the last render.
		this.scrollPos = Math.max(0.0, Math.min(Math.max(0, this.contentHeight - viewHeight + 22), this.scrollPos - verticalAmount * 24.0));
	}

	void resetScroll() {
		this.scrollPos = 0.0;
	}
}
