/*
 * Shows a tabbed, searchable grid of emotes with a player-model preview of the selected one. From
 * it the user can assign emotes to eight wheel slots and play, edit, copy, share, delete or import
 * them. Small helpers derive every position from the current screen size. Rendering and click
 * handling both call those helpers, so hit-testing matches what was drawn. actionButtons() is
 * rebuilt on each call from the current selection. A press on a tile starts a drag, movement past
 * a small threshold makes it real, and a release over a wheel slot assigns the emote to that slot.
 */
package net.torrizo.uselessclient.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.jspecify.annotations.Nullable;

/**
 * Emote browser: browse built-in and custom emotes, preview them on your
 * player model, drag an emote onto one of the 8 wheel slots, and assign
 * music. Double-click an emote to play it right away.
 */
public class EmotesScreen extends class_437 {
	/**
	 * The index into this array is selectedTab: 0 lists all emotes, 1 the built-in ones and 2 the
	 * custom ones. visibleEmotes and selectEmote depend on this order.
	 */
	private static final String[] TABS = {"All", "Built-in", "My Emotes"};
	private static final int TILE_WIDTH = 62;
	private static final int TILE_HEIGHT = 74;
	private static final int PANEL_TOP = 6;

	/**
	 * Restored when the screen closes and may be null.
	 */
	private final @Nullable class_437 parentScreen;
	/** Time origin for the tile previews; each tile is offset from it. */
	private final long startNanos = System.nanoTime();

	// Selected emote and the moment it was picked, used as the preview's
	// animation start.
	private int selectedTab;
	private String searchText = "";
	private boolean searchFocused;
	private @Nullable
	Animation selectedEmote;
	private long selectedAt = System.nanoTime();
	/**
	 * Pixel amount subtracted from every tile's Y. The scroll handler clamps it, and it resets to
	 * 0 when the tab or the search text changes.
	 */
	private double scrollOffset;
	/**
	 * Degrees added to the preview's facing. Dragging keeps it bounded with %, which keeps the
	 * sign, so the value stays within (-360, 360).
	 */
	private float previewRotation;
	private boolean rotatingPreview;

	// Drag-and-drop state
	private @Nullable
	Animation draggedEmote;
	/**
	 * The press position is used to measure how far the mouse has moved. dragMoved becomes true
	 * once that distance exceeds 4 pixels.
	 */
	private double pressX;
	private double pressY;
	private boolean dragMoved;

	// Toast
	private String toastText = "";
	/**
	 * Wall-clock time in milliseconds until which the toast is drawn.
	 */
	private long toastUntil;

	public EmotesScreen(@Nullable class_437 parentScreen) {
		super(class_2561.method_43470("Emotes"));
		this.parentScreen = parentScreen;
	}

	/**
	 * Looks the module up on every call. It supplies the eight slot ids and the wheel key.
	 */
	private EmotesModule slotConfig() {
		return ModuleManager.getModule(EmotesModule.class);
	}

	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25419() {
		// Returns the client to the screen this one was opened from.
		this.field_22787.method_1507(this.parentScreen);
	}

	private void showToast(String text) {
		this.toastText = text;
		// A toast stays visible for 3 seconds. A new toast replaces the text and restarts the
		// timer.
		this.toastUntil = System.currentTimeMillis() + 3000L;
	}

	/**
	 * Selects the emote and jumps to the My Emotes tab. The import action uses this so the new
	 * emote shows up in the grid.
	 */
	void selectEmote(Animation emote) {
		this.setSelected(emote);
		this.selectedTab = 2;
	}

	private void setSelected(@Nullable Animation emote) {
		// The animation start is reset only when the selection actually changes. Clicking the same
		// emote again does not restart its preview.
		if (emote != this.selectedEmote) {
			this.selectedEmote = emote;
			this.selectedAt = System.nanoTime();
		}
	}

	// ------------------------------------------------------------------- layout

	private int margin() {
		return 8;
	}

	private int panelWidth() {
		return this.field_22789 - this.margin() * 2;
	}

	private int sidebarWidth() {
		// The sidebar takes 28% of the screen width, clamped to 110..170. For example, a width of
		// 480 gives 134.
		return Math.max(110, Math.min(170, (int) (this.field_22789 * 0.28)));
	}

	private int listX() {
		return this.margin() + this.sidebarWidth() + 14;
	}

	private int listWidth() {
		// The list runs from listX to 8 pixels inside the panel's right edge. With width 480:
		// margin 8, panel 464, sidebar 134, listX 156, so the list is 8+464-8-156 = 308 wide.
		return this.margin() + this.panelWidth() - 8 - this.listX();
	}

	private int listTop() {
		return 38;
	}

	private int wheelY() {
		// The wheel sits 52 pixels above the bottom, and the tile list ends 8 pixels above the
		// wheel.
		return this.field_22790 - 52;
	}

	private int listBottom() {
		return this.wheelY() - 8;
	}

	private int columns() {
		// Each tile takes 62 pixels plus a 6-pixel gap. Adding 6 first allows the last column to
		// have no gap. A width of 308 gives 314/68 = 4 columns, and there is never fewer than 1.
		return Math.max(1, (this.listWidth() + 6) / (TILE_WIDTH + 6));
	}

	private List<Animation> visibleEmotes() {
		// Any tab other than 0 or 1 shows the custom list.
		List<Animation> source =
				this.selectedTab == 0 ? EmoteManager.getAllEmotes() : this.selectedTab == 1 ? EmoteManager.getBuiltInEmotes() : EmoteManager.getCustomEmotes();
		List<Animation> result = new ArrayList<>();
		// The query is lower-cased with Locale.ROOT and trimmed, so a search of only spaces
		// matches everything.
		String query = this.searchText.toLowerCase(Locale.ROOT).trim();
		for (Animation emote : source) {
			if (!query.isEmpty() && !emote.name.toLowerCase(Locale.ROOT).contains(query))
				continue;
			result.add(emote);
		}
		// A trailing null entry is the tile that opens the emote editor
		// (not on the Built-in tab, not while searching).
		if (this.selectedTab != 1 && query.isEmpty())
			result.add(null);
		// The list may end in one null entry. Every caller must handle it: renderTiles draws the
		// Create tile for it, and a click on it opens the editor.
		return result;
	}

	private int tileX(int index) {
		return this.listX() + (index % this.columns()) * (TILE_WIDTH + 6);
	}

	private int tileY(int index) {
		// The row is index / columns, and each row is 80 pixels apart. With 4 columns, index 5 is
		// row 1, so its Y is 38 + 80 - scrollOffset.
		return this.listTop() + (index / this.columns()) * (TILE_HEIGHT + 6) - (int) this.scrollOffset;
	}

	private int slotWidth() {
		// Eight slots have seven 4-pixel gaps, which take 28 pixels. A list 308 wide gives slots
		// (308-28)/8 = 35 wide.
		return (this.listWidth() - 28) / 8;
	}

	private int slotX(int index) {
		return this.listX() + index * (this.slotWidth() + 4);
	}

	// ---------------------------------------------------------------- actions

	record ActionButton(String label, int x, int y, int width, boolean enabled, boolean highlighted, Runnable action) {
	}

	/**
	 * Each call builds a new list from the current selection, so labels and enabled flags always
	 * match the state at that moment. The lambdas read selectedEmote when they run, not when the
	 * list is built.
	 */
	private List<ActionButton> actionButtons() {
		int x = this.margin() + 8;
		int width = this.sidebarWidth() - 8;
		boolean hasSelection = this.selectedEmote != null;
		// Only custom emotes count as editable. Share and the delete button are enabled only for
		// them.
		boolean editable = hasSelection && this.selectedEmote.custom;
		List<ActionButton> buttons = new ArrayList<>();

		// Music: with a song attached this button removes it instead.
		boolean hasMusic = hasSelection && EmoteMusic.resolveMusic(this.selectedEmote) != null;
		int buttonWidth = 56;
		// The Music button is right-aligned on the first row. Play fills the rest of that row,
		// minus a 4-pixel gap.
		buttons.add(new ActionButton(hasMusic ? "♪ Remove" : "♪ Music", x + width - buttonWidth, this.field_22790 - 50, buttonWidth,
				hasSelection, false, () -> {
					// The song is checked again when the button runs, rather than relying on the
					// label computed while building the list.
					if (EmoteMusic.resolveMusic(this.selectedEmote) != null) {
						EmoteMusic.clearMusic(this.selectedEmote);
						this.showToast("Music removed");
					} else {
						this.showToast("Pick a song (mp3, ogg, wav ...) - max ~3 minutes");
						// showToast is passed in as the callback, so the picker reports its
						// outcome in a toast.
						EmoteMusic.pickMusicFile(this.selectedEmote, this::showToast);
					}
				}));
		// Play - main call to action.
		buttons.add(new ActionButton("▶ Play", x, this.field_22790 - 50, width - buttonWidth - 4, hasSelection, true, () -> {
			// The selection is read before the screen changes, and the emote is started
			// afterwards.
			Animation emote = this.selectedEmote;
			this.field_22787.method_1507(null);
			EmoteManager.startEmote(emote);
		}));
		// Second row: Edit, Share, Delete - all based on the selection.
		int thirdWidth = (width - 8) / 3;
		buttons.add(new ActionButton(editable ? "✎ Edit" : "✎ Copy", x, this.field_22790 - 28, thirdWidth, hasSelection, false, () -> {
			// A custom emote is copied with its own id and name. A built-in emote gets a fresh id
			// and a " Copy" suffix. The editor is opened with true in the copy case.
			Animation emote = editable ? this.selectedEmote.copyWithId(this.selectedEmote.id, this.selectedEmote.name)
					: this.selectedEmote.copyWithId(EmoteManager.newEmoteId(), this.selectedEmote.name + " Copy");
			this.field_22787.method_1507(new EmoteEditorScreen(this, emote, !editable));
		}));
		buttons.add(new ActionButton("Share", x + thirdWidth + 4, this.field_22790 - 28, thirdWidth, editable, false, () -> {
			this.field_22787.field_1774.method_1455(EmoteManager.encodeEmote(this.selectedEmote));
			this.showToast("Emote code copied - send it to a friend");
		}));
		// The last button takes the leftover width, so any rounding remainder from thirdWidth
		// lands on it.
		buttons.add(new ActionButton("✖", x + thirdWidth * 2 + 8, this.field_22790 - 28, width - thirdWidth * 2 - 8, editable, false, () -> {
			// Every wheel slot holding this emote's id is cleared before the emote is deleted, so
			// no slot refers to a removed emote. The selection is cleared afterwards.
			for (int i = 0; i < 8; i++) {
				if (this.slotConfig().getSlots().get(i).equals(this.selectedEmote.id))
					this.slotConfig().setSlot(i, "");
			}
			EmoteManager.deleteEmote(this.selectedEmote);
			this.setSelected(null);
		}));
		// Importing does not depend on the selection.
		int importX = this.margin() + this.panelWidth() - 60;
		buttons.add(new ActionButton("Import", importX, 13, 52, true, false, () -> {
			// Reads the clipboard text that Share writes. A null result means the text could not
			// be decoded into an emote.
			Animation imported = EmoteManager.decodeEmote(this.field_22787.field_1774.method_1460());
			if (imported == null) {
				this.showToast("Copy an emote code first, then click Import");
			} else {
				EmoteManager.saveEmote(imported);
				this.selectEmote(imported);
				this.showToast("Imported \"" + imported.name + "\"");
			}
		}));
		return buttons;
	}

	private int searchX() {
		return this.margin() + this.panelWidth() - 60 - 6 - this.searchWidth();
	}

	private int searchWidth() {
		// The search box width is the list width minus 244, clamped to 60..110. A list 308 wide
		// gives 64.
		return Math.min(110, Math.max(60, this.listWidth() - 174 - 70));
	}

	// ----------------------------------------------------------------- rendering

	@Override
	public void method_25394(class_332 g, int mouseX, int mouseY, float partialTicks) {
		super.method_25394(g, mouseX, mouseY, partialTicks);
		int left = this.margin();
		// The panel starts at PANEL_TOP and is 12 pixels shorter than the screen, leaving 6 pixels
		// below it.
		DrawUtil.fillRoundedRect(g, left, PANEL_TOP, this.panelWidth(), this.field_22790 - 12, 7, -670364139);

		DrawUtil.drawText(g, "EMOTES", left + 12, 18, 0xFFF5F7FB);

		// Tabs
		int tabX = this.listX();
		// Each tab is its text width plus 14, with a 4-pixel gap between tabs. The tab loop in the
		// click handler repeats this arithmetic and must stay in step with it.
		for (int i = 0; i < TABS.length; i++) {
			int tabWidth = this.field_22793.method_1727(TABS[i]) + 14;
			boolean hot = DrawUtil.isInside(mouseX, mouseY, tabX, 13, tabWidth, 18);
			int bg = i == this.selectedTab ? 0xFF3B82F6 : (hot ? 0xF01B2130 : 0xE0131722);
			DrawUtil.fillRoundedRect(g, tabX, 13, tabWidth, 18, 9, bg);
			DrawUtil.drawCenteredText(g, TABS[i], tabX + tabWidth / 2, 18, 0xFFF5F7FB);
			tabX += tabWidth + 4;
		}
		// Search box
		int searchX = this.searchX();
		int searchWidth = this.searchWidth();
		DrawUtil.fillRoundedRect(g, searchX, 13, searchWidth, 18, 9, this.searchFocused ? 0xF01B2130 : 0xE0131722);
		// The "Search" placeholder shows only when the box is empty and unfocused. While focused,
		// an underscore cursor blinks every 500 ms.
		String searchShown = this.searchText.isEmpty() && !this.searchFocused ? "Search"
				: this.searchText + (this.searchFocused && System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "");
		DrawUtil.drawText(g, this.field_22793.method_27523(searchShown, searchWidth - 12), searchX + 7, 18,
				this.searchText.isEmpty() ? 0xFF5E6779 : 0xFFF5F7FB);

		// Later draws cover earlier ones: preview, tiles, wheel, buttons, drag ghost, then toast
		// on top.
		this.renderPreview(g, mouseX, mouseY);
		this.renderTiles(g, mouseX, mouseY);
		this.renderWheel(g, mouseX, mouseY);

		// Buttons
		for (ActionButton button : this.actionButtons()) {
			boolean hovered = button.enabled && DrawUtil.isInside(mouseX, mouseY, button.x, button.y, button.width, 18);
			int base = !button.enabled ? 0x80202634 : (button.highlighted ? 0xFF3B82F6 : 0xFF1B2130);
			int bg = hovered ? (button.highlighted ? 0xFF5B9BFF : 0xF01B2130) : base;
			DrawUtil.fillRoundedRect(g, button.x, button.y, button.width, 18, 5, bg);
			DrawUtil.drawCenteredText(g, button.label, button.x + button.width / 2, button.y + 5, button.enabled ? 0xFFF5F7FB : 0xFF5E6779);
		}

		// Floating ghost while dragging
		if (this.draggedEmote != null && this.dragMoved) {
			DrawUtil.fillRoundedRect(g, mouseX - 31, mouseY - 12, 62, 22, 5, 0xE03B82F6);
			DrawUtil.drawCenteredText(g, this.field_22793.method_27523(this.draggedEmote.name, 56), mouseX, mouseY - 5, 0xFFF5F7FB);
		}

		// Toast
		if (System.currentTimeMillis() < this.toastUntil) {
			int toastWidth = this.field_22793.method_1727(this.toastText) + 16;
			DrawUtil.fillRoundedRect(g, this.field_22789 / 2 - toastWidth / 2, this.field_22790 - 76, toastWidth, 16, 8, 0xF01B3A73);
			DrawUtil.drawCenteredText(g, this.toastText, this.field_22789 / 2, this.field_22790 - 72, 0xFFF5F7FB);
		}
	}

	/**
	 * The player preview: your own player, animated by the selected emote and
	 * rotated by an angle you can drag.
	 */
	private void renderPreview(class_332 g, int mouseX, int mouseY) {
		int x = this.margin() + 8;
		int y = this.listTop();
		int width = this.sidebarWidth() - 8;
		// The box leaves 58 pixels at the bottom for the two button rows. The click handler's
		// rotate area uses the same height, screen height minus 96.
		int height = this.field_22790 - 58 - y;
		DrawUtil.fillRoundedRect(g, x, y, width, height, 6, 0xE0131722);

		// Platform
		int platformWidth = 52;
		DrawUtil.fillRoundedRect(g, x + width / 2 - platformWidth / 2, y + height - 22, platformWidth, 6, 3, 0x40000000);

		// When the client has no player, placeholder text is drawn instead of a model.
		if (this.field_22787.field_1724 == null) {
			DrawUtil.drawCenteredText(g, "Join a world to see", x + width / 2, y + height / 2 - 8, 0xFF5E6779);
			DrawUtil.drawCenteredText(g, "your character", x + width / 2, y + height / 2 + 4, 0xFF5E6779);
		} else {
			// The frame is timed from selectedAt, so a newly picked emote plays from its start.
			// With no selection, frame 0 is used.
			float frameIndex = this.selectedEmote == null ? 0.0f : EmoteRenderer.getFrameIndex(this.selectedEmote, this.selectedAt);
			EmoteRenderer.renderPlayerEmote(g, x + 4, y + 16, x + width - 4, y + height - 16, Math.min(width / 2,
					(height - 30) * 2 / 5), this.selectedEmote, frameIndex, this.previewRotation);
		}

		// Title and footer.
		DrawUtil.drawText(g, this.field_22793.method_27523(this.selectedEmote == null ? "Pick an emote" : this.selectedEmote.name, width - 12), x + 6, y + 6,
				this.selectedEmote == null ? 0xFF5E6779 : 0xFFF5F7FB);
		if (this.selectedEmote != null) {
			DrawUtil.drawText(g, this.selectedEmote.custom ? "Your emote" : "Built-in", x + 6, y + height - 12, 0xFF5E6779);
			String musicName = EmoteMusic.musicName(this.selectedEmote);
			if (musicName != null)
				DrawUtil.drawText(g, this.field_22793.method_27523("♪ " + musicName, width - 12), x + 6, y + height - 24, 0xFF22D3EE);
		}
		DrawUtil.drawText(g, "⟲", x + width - 12, y + height - 12, this.rotatingPreview ? 0xFF22D3EE : 0xFF5E6779);
	}

	private void renderTiles(class_332 g, int mouseX, int mouseY) {
		List<Animation> visible = this.visibleEmotes();
		int top = this.listTop();
		int bottom = this.listBottom();
		// Clipping is limited to the list area until the matching call after the loop, so tiles
		// scrolled partly out of view are cut at the edges.
		g.method_44379(this.listX() - 2, top, this.listX() + this.listWidth() + 2, bottom);
		for (int i = 0; i < visible.size(); i++) {
			int x = this.tileX(i);
			int y = this.tileY(i);
			// Tiles lying entirely above or below the visible area are skipped.
			if (y + TILE_HEIGHT < top || y > bottom)
				continue;
			Animation emote = visible.get(i);
			// Hover counts only inside the list's vertical bounds, so the clipped-off part of a
			// tile never highlights.
			boolean hot = mouseY >= top && mouseY < bottom && DrawUtil.isInside(mouseX, mouseY, x, y, TILE_WIDTH, TILE_HEIGHT);
			boolean selected = emote != null && emote == this.selectedEmote;

			if (selected)
				DrawUtil.fillRoundedRect(g, x - 1, y - 1, TILE_WIDTH + 2, TILE_HEIGHT + 2, 7, 0xFF3B82F6);
			DrawUtil.fillRoundedRect(g, x, y, TILE_WIDTH, TILE_HEIGHT, 6, hot ? 0xF01B2130 : 0xE0131722);

			if (emote == null) {
				DrawUtil.drawCenteredText(g, "+", x + TILE_WIDTH / 2, y + TILE_HEIGHT / 2 - 12, 0xFF22D3EE);
				DrawUtil.drawCenteredText(g, "Create", x + TILE_WIDTH / 2, y + TILE_HEIGHT / 2 + 2, 0xFFF5F7FB);
				DrawUtil.drawCenteredText(g, "Emote", x + TILE_WIDTH / 2, y + TILE_HEIGHT / 2 + 12, 0xFFF5F7FB);
				continue;
			}

			// Player preview - same renderer as the sidebar, offset in time per tile.
			if (this.field_22787.field_1724 != null) {
				// Each tile's time origin is 137 ms earlier than the previous one. For example,
				// tile 3 starts 411 ms earlier, so neighbouring tiles show different frames.
				EmoteRenderer.renderPlayerEmote(g, x + 2, y + 2, x + TILE_WIDTH - 2, y + TILE_HEIGHT - 14, 22, emote, EmoteRenderer
						.getFrameIndex(emote, this.startNanos - i * 137_000_000L), 20.0f);
			}
			DrawUtil.drawCenteredText(g, this.field_22793.method_27523(emote.name, 56), x + TILE_WIDTH / 2, y + TILE_HEIGHT - 11, 0xFFF5F7FB);

			// Badges: wheel slot and loop marker.
			int slot = this.slotConfig().getSlots().indexOf(emote.id);
			if (slot >= 0) {
				DrawUtil.fillRoundedRect(g, x + TILE_WIDTH - 13, y + 3, 10, 10, 5, 0xFF1B3A73);
				DrawUtil.drawCenteredText(g, String.valueOf(slot + 1), x + TILE_WIDTH - 8, y + 4, 0xFF7DD3FC);
			}
			if (emote.loop)
				DrawUtil.drawText(g, "∞", x + 4, y + 3, 0xFF5E6779);
		}
		g.method_44380();
		// The hint appears on My Emotes when the list holds only the Create tile.
		if (visible.size() == 1 && visible.getFirst() == null && this.selectedTab == 2) {
			DrawUtil.drawText(g, "No emotes yet - create one or import a code.", this.listX() + TILE_WIDTH + 10, this.listTop() + 30, 0xFF5E6779);
		}
	}

	private void renderWheel(class_332 g, int mouseX, int mouseY) {
		int y = this.wheelY();
		DrawUtil.drawText(g, this.field_22793.method_27523("EMOTE WHEEL  ·  hold " + this.slotConfig().wheelKey.getKeyName() + " in game  ·  drag emotes here", this.listWidth()),
				this.listX(), y, 0xFF9AA3B5);
		List<String> slots = this.slotConfig().getSlots();
		for (int i = 0; i < 8; i++) {
			int x = this.slotX(i);
			int slotY = y + 12;
			int width = this.slotWidth();
			// A slot whose id finds no emote, including an empty id, is shown as "empty".
			Animation emote = EmoteManager.findEmote(slots.get(i));
			boolean hot = DrawUtil.isInside(mouseX, mouseY, x, slotY, width, 30);
			// A slot is highlighted as a drop target only while a real drag hovers over it.
			DrawUtil.fillRoundedRect(g, x, slotY, width, 30, 6,
					(this.draggedEmote != null && this.dragMoved && hot) ? 0xFF3B82F6 : (hot ? 0xF01B2130 : 0xFF1B2130));
			DrawUtil.drawText(g, String.valueOf(i + 1), x + 4, slotY + 3, 0xFF5E6779);
			DrawUtil.drawCenteredText(g, this.field_22793.method_27523(emote == null ? "empty" : emote.name, width - 6), x + width / 2, slotY + 15,
					emote == null ? 0xFF5E6779 : 0xFFF5F7FB);
		}
	}

	// --------------------------------------------------------------- interaction

	private int wheelSlotAt(double mouseX, double mouseY) {
		// The geometry repeats renderWheel: 12 pixels below wheelY, slotWidth wide and 30 tall.
		int y = this.wheelY() + 12;
		for (int i = 0; i < 8; i++) {
			if (DrawUtil.isInside(mouseX, mouseY, this.slotX(i), y, this.slotWidth(), 30))
				return i;
		}
		return -1;
	}

	private int tileAt(double mouseX, double mouseY) {
		// Points above or below the list area are rejected first, so tiles scrolled under the
		// header or the wheel cannot be clicked.
		if (mouseY < this.listTop() || mouseY >= this.listBottom())
			return -1;
		List<Animation> visible = this.visibleEmotes();
		for (int i = 0; i < visible.size(); i++) {
			if (DrawUtil.isInside(mouseX, mouseY, this.tileX(i), this.tileY(i), TILE_WIDTH, TILE_HEIGHT))
				return i;
		}
		return -1;
	}

	@Override
	public boolean method_25402(class_11909 mouseButtonEvent, boolean doubleClick) {
		double mouseX = mouseButtonEvent.comp_4798();
		double mouseY = mouseButtonEvent.comp_4799();
		// Any click outside the search box removes focus from it, and a click inside the box is
		// consumed.
		this.searchFocused = DrawUtil.isInside(mouseX, mouseY, this.searchX(), 13, this.searchWidth(), 18);
		if (this.searchFocused)
			return true;

		// The checks run in order: search box, buttons, tabs, wheel, tiles, preview. The first
		// match consumes the click.
		for (ActionButton button : this.actionButtons()) {
			if (button.enabled && DrawUtil.isInside(mouseX, mouseY, button.x, button.y, button.width, 18)) {
				button.action.run();
				return true;
			}
		}

		// Tabs
		int tabX = this.listX();
		for (int i = 0; i < TABS.length; i++) {
			int tabWidth = this.field_22793.method_1727(TABS[i]) + 14;
			if (DrawUtil.isInside(mouseX, mouseY, tabX, 13, tabWidth, 18)) {
				this.selectedTab = i;
				// Switching tabs resets the scroll, since the new list may be shorter.
				this.scrollOffset = 0;
				return true;
			}
			tabX += tabWidth + 4;
		}

		// Wheel slot: right-click clears it, left-click assigns the selected
		// emote or, without a selection, selects the assigned one.
		int slot = this.wheelSlotAt(mouseX, mouseY);
		if (slot >= 0) {
			if (mouseButtonEvent.method_74245() == 1) {
				this.slotConfig().setSlot(slot, "");
			} else if (this.selectedEmote != null) {
				this.slotConfig().setSlot(slot, this.selectedEmote.id);
				this.showToast(this.selectedEmote.name + " is now on slot " + (slot + 1));
			} else {
				// With no selection, a left-click selects the slot's emote. An empty slot yields
				// null, which clears the selection.
				this.setSelected(EmoteManager.findEmote(this.slotConfig().getSlots().get(slot)));
			}
			return true;
		}

		// Emote tile
		int tileIndex = this.tileAt(mouseX, mouseY);
		if (tileIndex >= 0) {
			Animation emote = this.visibleEmotes().get(tileIndex);
			if (emote == null) { // the start tile to create an emote
				// The editor opens on a new custom emote with a fresh id.
				this.field_22787.method_1507(new EmoteEditorScreen(this, new Animation(EmoteManager.newEmoteId(), "My Emote", true, 40, false), true));
				return true;
			}
			this.setSelected(emote);
			// A double-click plays the emote at once. A single press records the press point and
			// starts a possible drag.
			if (doubleClick) {
				this.field_22787.method_1507(null);
				EmoteManager.startEmote(emote);
			} else {
				this.draggedEmote = emote;
				this.pressX = mouseX;
				this.pressY = mouseY;
				this.dragMoved = false;
			}
			return true;
		}

		// Rotate the preview.
		if (DrawUtil.isInside(mouseX, mouseY, this.margin() + 8, this.listTop(), this.sidebarWidth() - 8, this.field_22790 - 96
		)) {
			this.rotatingPreview = true;
			return true;
		}
		return super.method_25402(mouseButtonEvent, doubleClick);
	}

	@Override
	public boolean method_25403(class_11909 mouseButtonEvent, double dragX, double deltaY) {
		if (this.draggedEmote != null) {
			// Movement is measured as horizontal plus vertical distance. For example, 3 pixels
			// right and 2 down gives 5, which is over 4, so it counts as a drag.
			if (Math.abs(mouseButtonEvent.comp_4798() - this.pressX) + Math.abs(mouseButtonEvent.comp_4799() - this.pressY) > 4)
				this.dragMoved = true;
			return true;
		}
		if (this.rotatingPreview) {
			// The preview turns 2 degrees per pixel of horizontal drag.
			this.previewRotation = (float) ((this.previewRotation + dragX * 2.0) % 360.0);
			return true;
		}
		return super.method_25403(mouseButtonEvent, dragX, deltaY);
	}

	@Override
	public boolean method_25406(class_11909 mouseButtonEvent) {
		// Only a real drag released over a wheel slot assigns the emote. A release anywhere else
		// drops it.
		if (this.draggedEmote != null && this.dragMoved) {
			int slot = this.wheelSlotAt(mouseButtonEvent.comp_4798(), mouseButtonEvent.comp_4799());
			if (slot >= 0) {
				this.slotConfig().setSlot(slot, this.draggedEmote.id);
				this.showToast(this.draggedEmote.name + " is now on slot " + (slot + 1));
			}
		}
		// Every release ends both the tile drag and the preview rotation.
		this.draggedEmote = null;
		this.rotatingPreview = false;
		return super.method_25406(mouseButtonEvent);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// The row count rounds up and includes the Create tile. For example, 10 entries in 4
		// columns make 3 rows.
		int rows = (this.visibleEmotes().size() + this.columns() - 1) / this.columns();
		// Continuing that example, 3 rows of 80 pixels give 240 minus the list height, or 0 if the
		// rows fit.
		int maxScroll = Math.max(0, rows * (TILE_HEIGHT + 6) - (this.listBottom() - this.listTop()));
		// Each scroll unit moves 30 pixels. A positive scrollY lowers the offset, which moves
		// toward the top.
		this.scrollOffset = Math.max(0, Math.min(maxScroll, this.scrollOffset - scrollY * 30.0));
		return true;
	}

	@Override
	public boolean method_25404(class_11908 keyEvent) {
		if (this.searchFocused) {
			// While the search box is focused, key 259 deletes the last character, 257 removes
			// focus, and every key except 256 is consumed here. Only 256 reaches the base screen.
			if (keyEvent.comp_4795() == 259 && !this.searchText.isEmpty()) {
				this.searchText = this.searchText.substring(0, this.searchText.length() - 1);
				this.scrollOffset = 0;
				return true;
			}
			if (keyEvent.comp_4795() == 257) {
				this.searchFocused = false;
				return true;
			}
			if (keyEvent.comp_4795() != 256)
				return true;
		}
		return super.method_25404(keyEvent);
	}

	@Override
	public boolean method_25400(class_11905 charEvent) {
		// Characters below 32 are ignored, and the search text is capped at 24 characters. Each
		// typed character also resets the scroll.
		if (this.searchFocused && this.searchText.length() < 24 && charEvent.comp_4793() >= 32) {
			this.searchText = this.searchText + Character.toString(charEvent.comp_4793());
			this.scrollOffset = 0;
			return true;
		}
		return super.method_25400(charEvent);
	}
}
