/*
 * Adds an emoji button beside a chat input and a popup grid above it. Open state and the selected
 * category live in static fields shared by render and handleClick. Both derive geometry from the
 * same x, y anchor through the position helpers, so what is drawn and what is clicked agree.
 * Clicking an emoji inserts it into the given input; applyEmoji separately rewrites shortcodes in
 * a message.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Emoji picker button and popup for a chat input box.
 */
public final class EmojiPicker {

	private static final int BUTTON_WIDTH = 12;
	private static final int BUTTON_HEIGHT = 16;
	/**
	 * Static, so the open state and the chosen tab persist across chat screens.
	 */
	private static boolean pickerOpen;
	private static int selectedCategory;

	private EmojiPicker() {
	}

	private static boolean isAvailable() {
		EmojiModule emojiModule = ModuleManager.getModule(EmojiModule.class);
		// The module lookup may give null; the picker also needs the module enabled and its picker
		// setting on.
		return emojiModule != null && emojiModule.isEnabled() && emojiModule.emojiPicker.isOn();
	}

	private static int buttonX(int x) {
		return x - BUTTON_WIDTH - 4;
	}

	private static int buttonY(int y) {
		return y - BUTTON_HEIGHT + 3;
	}

	private static int pickerWidth() {
		return 200;
	}

	private static int pickerHeight() {
		return 100;
	}

	private static int pickerX(int x) {
		return x - pickerWidth() - 2;
	}

	/**
	 * Places the popup above the button: its top is y - 16 - 100 - 2.
	 */
	private static int pickerY(int y) {
		return y - BUTTON_HEIGHT - pickerHeight() - 2;
	}

	public static void render(class_332 guiGraphics, int x, int y, int i, int j) {
		if (!isAvailable()) return;
		class_327 font = class_310.method_1551().field_1772;
		// Hover and click both use a 12 by 10 area at the button position.
		boolean hovered = DrawUtil.isHovered(i, j, buttonX(x), buttonY(y), BUTTON_WIDTH, 10);
		guiGraphics.method_51433(font, "☺", buttonX(x) + 2, buttonY(y) + 1, pickerOpen || hovered ? 0xFF22D3EE : 0xFFA0A8B8, false);
		if (!pickerOpen) return;
		int pickerX = pickerX(x);
		int pickerY = pickerY(y);
		DrawUtil.fillRoundedRect(guiGraphics, pickerX, pickerY, pickerWidth(), pickerHeight(), 6, 0xF20E121B);
		// Tabs split the 200-pixel width evenly; 8 categories give 25 pixels each.
		int tabWidth = pickerWidth() / Emoji.categories.size();
		for (int index = 0; index < Emoji.categories.size(); index++) {
			boolean tabHovered = DrawUtil.isHovered(i, j, pickerX + index * tabWidth, pickerY, tabWidth, 16);
			if (index == selectedCategory || tabHovered) {
				DrawUtil.fillRoundedRect(guiGraphics, pickerX + index * tabWidth + 2, pickerY + 2, tabWidth - 4, 14, 4,
						index == selectedCategory ? 0xFF1B3A73 : 0xF01B2130);
			}
			DrawUtil.drawCenteredText(guiGraphics, Emoji.categories.get(index).icon(), pickerX + index * tabWidth + tabWidth / 2, pickerY + 5, 0xFFF5F7FB);
		}
		List<Emoji.EmojiShortcode> entries = Emoji.categories.get(selectedCategory).entries();
		String tooltip = Emoji.categories.get(selectedCategory).name();
		// At most 48 entries are shown: 12 columns by 4 rows of 16-pixel cells, starting 4 pixels
		// in and 18 down.
		for (int index = 0; index < entries.size() && index < 48; index++) {
			int emojiX = pickerX + 4 + index % 12 * 16;
			int emojiY = pickerY + 18 + index / 12 * 16;
			if (DrawUtil.isHovered(i, j, emojiX, emojiY, 16, 16)) {
				DrawUtil.fillRoundedRect(guiGraphics, emojiX, emojiY, 16, 16, 3, 0xF01B2130);
				// The footer shows the category name unless an emoji is hovered, in which case it
				// shows that emoji's :shortcode:.
				tooltip = ":" + entries.get(index).shortcode() + ":";
			}
			DrawUtil.drawCenteredText(guiGraphics, entries.get(index).emoji(), emojiX + 8, emojiY + 4, 0xFFF5F7FB);
		}
		DrawUtil.drawText(guiGraphics, tooltip, pickerX + 6, pickerY + pickerHeight() - 13, 0xFF9AA3B5);
	}

	/**
	 * Handles a click. Returns true if the click was consumed by the picker.
	 */
	public static boolean handleClick(double mouseX, double mouseY, int x, int y, class_342 input) {
		if (!isAvailable()) return false;
		if (DrawUtil.isHovered(mouseX, mouseY, buttonX(x), buttonY(y), BUTTON_WIDTH, 10)) {
			pickerOpen = !pickerOpen;
			return true;
		}
		if (!pickerOpen) return false;
		int pickerX = pickerX(x);
		int pickerY = pickerY(y);
		// A click outside closes the popup but returns false, so the click still reaches the chat
		// screen.
		if (!DrawUtil.isHovered(mouseX, mouseY, pickerX, pickerY, pickerWidth(), pickerHeight())) {
			pickerOpen = false;
			return false;
		}
		int tabWidth = pickerWidth() / Emoji.categories.size();
		if (mouseY < pickerY + 16) {
			// Clamped because integer tab widths can leave spare pixels: with 7 categories, tabs
			// are 28 wide, and a click at 196 to 199 maps to 7, which is clamped to 6.
			selectedCategory = Math.max(0, Math.min(Emoji.categories.size() - 1, (int) ((mouseX - pickerX) / tabWidth)));
			return true;
		}
		List<Emoji.EmojiShortcode> entries = Emoji.categories.get(selectedCategory).entries();
		int column = (int) ((mouseX - pickerX - 4) / 16);
		int row = (int) ((mouseY - pickerY - 18) / 16);
		// A click 40 right and 50 below the popup corner gives column 36 / 16 = 2 and row 32 / 16
		// = 2, so index 26.
		int index = row * 12 + column;
		if (column >= 0 && column < 12 && row >= 0 && row < 4 && index < entries.size()) {
			input.method_1867(entries.get(index).emoji());
		}
		// Clicks inside the popup are consumed even on empty cells.
		return true;
	}

	/**
	 * Applies shortcode replacement when the emoji module and its replacement setting are enabled.
	 */
	public static String applyEmoji(String message) {
		EmojiModule emojiModule = ModuleManager.getModule(EmojiModule.class);
		if (emojiModule == null || !emojiModule.isEnabled() || !emojiModule.replaceCodes.isOn()) return message;
		return Emoji.replaceShortcodes(message);
	}
}
