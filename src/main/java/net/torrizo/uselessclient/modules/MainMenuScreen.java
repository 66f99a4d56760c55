/*
 * Builds the client's title screen in one of two modes, picked on each init. One is a web menu
 * drawn by TitleAccelerator; the other is a hand-laid column of ActionButtons with a logo, an
 * online-friends panel and a user dropdown. In web mode, init only sizes the browser. Each render
 * frame then pushes a status JSON every 20 frames, drains page messages into handleCommand and
 * forwards mouse input. A reported browser failure sets the static practiceLoaded flag, so every
 * later init falls back to buttons. In button mode, positions derive from the screen height, and
 * the dropdown drawing and click code walk the same entry list with matching row heights.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_155;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_429;
import net.minecraft.class_4325;
import net.minecraft.class_437;
import net.minecraft.class_440;
import net.minecraft.class_442;
import net.minecraft.class_4749;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7919;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Custom title screen. Shows the web menu when it is available,
 * otherwise falls back to regular buttons.
 */
public class MainMenuScreen extends class_437 {

	/**
	 * Set when the user switches to the vanilla title screen.
	 */
	public static boolean vanillaMenuRequested;

	private float openProgress;
	/**
	 * Toggled by clicking the user header. Cleared by any click while open, or by key code 256.
	 */
	private boolean dropdownOpen;
	/**
	 * Animation value that eases toward 1 while the dropdown is open and toward 0 after it closes;
	 * below 0.02 nothing is drawn.
	 */
	private float dropdownProgress;
	/**
	 * Chosen once per init and read by render and every input override to pick web or button
	 * behaviour.
	 */
	private boolean practiceMode;
	public static boolean practiceStarted;
	/**
	 * Frames rendered in web mode since the last init; it drives both the 20-frame status push and
	 * the 200-frame look resend.
	 */
	private int tickCount;

	/**
	 * Folder name of the practice map save, or {@code null} if it is not
	 * installed. Without it the practice button opens the download page.
	 */
	private @Nullable String practiceMapName;

	private static final String PRACTICE_URL =
			"https://practice-map.example/download";

	/** Set once the web menu asked to close; it is not shown again. */
	private static boolean practiceLoaded;

	public MainMenuScreen() {
		super(class_2561.method_43470("Useless Client"));
	}

	/**
	 * The web menu needs its setting enabled and the rinku mod loaded.
	 */
	private static boolean isPracticeReady() {
		// A missing player state counts as not ready rather than failing.
		ClientSettings s = UselessClient.getPlayerState();
		return s != null && s.webMenu.isOn()
				&& FabricLoader.getInstance().isModLoaded("rinku");
	}

	private int getColumnWidth() {
		// The 14-pixel difference only shrinks the space reserved below the buttons in
		// getButtonsTop; button widths do not use it.
		return isCompactLayout() ? 134 : 148;
	}

	private boolean isCompactLayout() {
		// Compact when the preferred top plus 182 pixels does not fit. Height 300: the preferred
		// top is max(115, 86) = 115, and 300 < 297 is false, so the layout is normal. Height 240:
		// the preferred top is 100, and 240 < 282 is true, so it is compact.
		return field_22790 < Math.max(field_22790 / 4 + 40, 86) + 148 + 34;
	}

	private int getButtonsTop() {
		int preferred = Math.max(this.field_22790 / 4 + 40, 86);
		int minimum = isCompactLayout() ? 56 : 62;
		// Clamps the preferred top between a floor of 56 or 62 and the height minus 34 minus the
		// column width. Height 240, compact: min(100, 240 − 34 − 134 = 72) is 72, and max(56, 72)
		// gives 72.
		return Math.max(minimum, Math.min(preferred, this.field_22790 - 34 - getColumnWidth()));
	}

	@Override
	protected void method_25426() {
		// Rescanned on every init, so a save added while the game runs is picked up the next time
		// the menu is built.
		practiceMapName = findPracticeSave();
		if (isPracticeReady()) CefCacheLocator.showCefFailureMessage(field_22787);

		// practiceLoaded is static, so once set it keeps every later MainMenuScreen in button
		// mode.
		practiceMode = isPracticeReady()
				&& TitleAccelerator.isInitialized()
				&& !practiceLoaded;

		if (practiceMode) {
			practiceStarted = true;
			double scale = field_22787.method_22683().method_4495();
			// The browser is sized in scaled pixels. A 480×270 screen at scale 2 becomes 960×540.
			TitleAccelerator.resize(
					(int) (field_22789 * scale), (int) (field_22790 * scale));
			tickCount = 0;
			// Returning early leaves the screen with no widgets; all input then goes to the web
			// page through the overrides below.
			return;
		}

		int bw = 200;
		int bx = this.field_22789 / 2 - bw / 2;
		int y = getButtonsTop();
		int step = isCompactLayout() ? 22 : 24;
		// The join-last button appears only when a last server name is stored in global settings.
		boolean twoColumns = getLastServerName() != null;

		// Primary
		this.method_37063(new ActionButton(bx, y, bw, 20,
				"Singleplayer", false,
				() -> field_22787.method_1507(new class_526(MainMenuScreen.this))));
		// The narrowed Multiplayer button leaves a 4-pixel gap before the 20-pixel join button
		// placed at bx + bw − 20.
		this.method_37063(new ActionButton(bx, y + step,
				twoColumns ? bw - 24 : bw, 20,
				"Multiplayer", false, () -> field_22787.method_1507(
						field_22787.field_1690.field_21840
								? new class_500(MainMenuScreen.this)
								: new class_4749(MainMenuScreen.this))));
		if (twoColumns) {
			this.method_37063(new ActionButton(bx + bw - 20, y + step, 20, 20,
					"\u25B6", false, MainMenuScreen.this::joinLastServer) {
				{
					// The tooltip is set in the anonymous subclass's initializer, so it reads the
					// server name at build time.
					method_47400(class_7919.method_47407(
							class_2561.method_43470("Join " + getLastServerName())));
				}
			});
		}
		// With the practice save installed this loads it; otherwise it opens
		// the download page.
		this.method_37063(new ActionButton(bx, y + step * 2, bw, 20,
				practiceMapName != null ? "Practice Map" : "Get Practice Map to unlock", false,
				() -> openPage(2)));

		// Secondary
		this.method_37063(
				new ActionButton(bx, y + step * 3, bw, 20, "Realms", false,
						() -> field_22787.method_1507(new class_4325(MainMenuScreen.this))));
		// The two 98-pixel buttons plus a 4-pixel gap span exactly the 200-pixel column. Their row
		// sits 24 or 28 pixels under Realms.
		this.method_37063(new ActionButton(bx, y + step * 3 + (isCompactLayout() ? 24 : 28), 98, 20, "Options", false,
				() -> field_22787.method_1507(new class_429(MainMenuScreen.this, field_22787.field_1690))));
		this.method_37063(new ActionButton(bx + 102, y + step * 3 + (isCompactLayout() ? 24 : 28), 98, 20, "Quit", false,
				field_22787::method_1592));

		// Client settings, with the friends screen button beside it.
		this.method_37063(new ActionButton(bx, y + step * 3 + (isCompactLayout() ? 48 : 56), bw - 24, 20, "USELESS SETTINGS", true,
				() -> field_22787.method_1507(ScreenFactory.modsScreen(MainMenuScreen.this))));
		this.method_37063(new ActionButton(bx + bw - 20, y + step * 3 + (isCompactLayout() ? 48 : 56), 20, 20, "\u2709", false,
				() -> field_22787.method_1507(ScreenFactory.friendsScreen(MainMenuScreen.this))));

		// Switch to the vanilla title screen.
		this.method_37063(new ActionButton(8, field_22790 - 30, 70, 14,
				"Vanilla Menu", false, () -> {
			// The flag is set before switching screens, so code reading it sees the request by the
			// time the vanilla screen exists.
			vanillaMenuRequested = true;
			field_22787.method_1507(new class_442(false));
		}));

		// Only when the AI module and its button setting are enabled.
		UselessAiModule ai = ModuleManager.getModule(UselessAiModule.class);
		// The web payload's "ai" key uses the same three-part condition, so both modes show or
		// hide this entry alike.
		if (ai != null && ai.isEnabled() && ai.showButtonSetting.isOn()) {
			this.method_37063(new ActionButton(
					field_22789 - 92, field_22790 - 34, 84, 20,
					"\u2726 UselessAI", true,
					() -> field_22787.method_1507(ScreenFactory.aiScreen(MainMenuScreen.this))));
		}
	}

	/** Folder under saves/ whose name contains "exampleauthor", or null. */
	private static @Nullable String findPracticeSave() {
		// Only direct subfolders of saves are checked, and the name match ignores case.
		java.nio.file.Path root = net.fabricmc.loader.api.FabricLoader
				.getInstance().getGameDir().resolve("saves");
		try (var stream = java.nio.file.Files.list(root)) {
			return stream.filter(java.nio.file.Files::isDirectory)
					.map(p -> p.getFileName().toString())
					.filter(name -> name.toLowerCase(
							java.util.Locale.ROOT).contains("exampleauthor"))
					.sorted().findFirst().orElse(null);
		} catch (java.io.IOException ignored) {
			// A missing saves folder makes Files.list throw an IOException, so it ends up here as
			// "not installed".
			return null;
		}
	}

	private boolean isFriendsPanelVisible() {
		// The dropdown opens in the same right-hand column, so the panel is hidden while it is
		// open, as well as on screens narrower than 520.
		return field_22789 >= 520 && !dropdownOpen;
	}

	static String getLastServerName() {
		JsonObject g = Settings.globalSettings;
		// Returns null when the key is absent; callers use that to decide whether to offer
		// joining.
		return g.has("lastServerName") ? g.get("lastServerName").getAsString() : null;
	}

	private void openPage(int page) {
		switch (page) {
			// Pages 0 and 1 mirror the Singleplayer and Multiplayer buttons. Any other number
			// takes the practice branch.
			case 0 -> field_22787.method_1507(new class_526(this));
			case 1 -> field_22787.method_1507(field_22787.field_1690.field_21840
					? new class_500(this)
					: new class_4749(this));
			default -> {
				if (practiceMapName != null) {
					// The callback sets this screen back as the current one when the load hands
					// control back.
					field_22787.method_41735().method_57784(
							practiceMapName, () -> field_22787.method_1507(this));
				} else {
					class_156.method_668().method_670(PRACTICE_URL);
				}
			}
		}
	}

	private void joinLastServer() {
		JsonObject g = Settings.globalSettings;
		// Without a stored address, nothing happens, even if a name is stored.
		if (!g.has("lastServerIp")) return;
		String ip = g.get("lastServerIp").getAsString();
		// The entry is built fresh from settings each time, using the stored name as its label.
		class_642 server = new class_642(getLastServerName(), ip,
				class_642.class_8678.field_45611);
		class_412.method_36877(this, field_22787, class_639.method_2950(ip),
				server, false, null);
	}

	@Override
	public boolean method_25422() {
		return false;
	}

	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Panorama
		this.method_57728(graphics, partialTick);
		graphics.method_71278();
		// Darkens the panorama with a vertical gradient from a lighter alpha at the top to a
		// heavier one at the bottom.
		graphics.method_25296(0, 0, this.field_22789, this.field_22790,
				0x70050812, 0xD0050812);
	}

	// Commands sent by the web menu.
	private void handleCommand(String message) {
		// Unknown messages fall to the empty default and are ignored.
		switch (message) {
			case "singleplayer" -> openPage(0);
			case "multiplayer" -> openPage(1);
			case "joinlast" -> joinLastServer();
			case "practice" -> openPage(2);
			case "realms" -> field_22787.method_1507(new class_4325(this));
			case "options" -> field_22787.method_1507(new class_429(this, field_22787.field_1690));
			case "quit" -> field_22787.method_1592();
			case "useless" -> field_22787.method_1507(ScreenFactory.modsScreen(this));
			case "friends" -> field_22787.method_1507(ScreenFactory.friendsScreen(this));
			case "ai" -> field_22787.method_1507(ScreenFactory.aiScreen(this));
			// Mirrors the Vanilla Menu button, setting the flag before switching.
			case "vanilla" -> {
				vanillaMenuRequested = true;
				field_22787.method_1507(new class_442(false));
			}
			default -> { }
		}
	}

	// Last look JSON sent to the web menu.
	private String lastLook = "";

	private JsonObject buildStatusJson() {
		JsonObject payload = new JsonObject();
		payload.addProperty("name", field_22787.method_1548().method_1676());
		// Skin and look keys are sent only when SkinSupport is available.
		if (SkinSupport.isAvailable()) {
			payload.addProperty("skin", LocalSkinUpdater.getDataUrl());
			payload.addProperty("slim", LocalSkinUpdater.isSlim());
			String look = CosmeticJsonWriter.toJson(
					ModuleManager.getModule(CosmeticsModule.class), true).toString();
			// Send the look when it changed, and again every 200 frames.
			if (!look.equals(lastLook) || (tickCount - 1) % 200 == 0) {
				lastLook = look;
				payload.add("look", JsonParser.parseString(look));
			}
		}
		payload.addProperty("connected", NetworkSync.isConnected());
		// The status is lowercased to match the status keys used by getStatusColor and
		// buildDropdownEntries.
		payload.addProperty("status", UselessClient.getPlayerState().networkStatus.getValue().toLowerCase(Locale.ROOT));
		payload.addProperty("mc", class_155.method_16673().comp_4025());
		String ls = getLastServerName();
		if (ls != null) payload.addProperty("lastServer", ls);
		// Without the map the practice button opens the download page instead.
		payload.addProperty("practice", practiceMapName != null);
		payload.addProperty("unread", NetworkSync.getUnreadCount());
		UselessAiModule ai = ModuleManager.getModule(UselessAiModule.class);
		payload.addProperty("ai",
				ai != null && ai.isEnabled() && ai.showButtonSetting.isOn());
		payload.addProperty("showFriends", field_22789 >= 520);

		JsonArray friends = new JsonArray();
		// The web menu gets up to five online friends, while the drawn panel shows four.
		NetworkSync.friends.stream().filter(NetworkSync.Friend::isOnline)
				.limit(5).forEach(f -> {
					JsonObject jo = new JsonObject();
					jo.addProperty("name", f.getName());
					if (f.getServer() != null) jo.addProperty("server", f.getServer());
					friends.add(jo);
				});
		payload.add("friends", friends);
		return payload;
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Capped at 1; each frame adds 5% of partialTick.
		this.openProgress = Math.min(1.0f, this.openProgress + partialTick * 0.05f);

		// Rebuild into the web menu once it becomes available.
		if (!practiceMode && isPracticeReady()
				&& !practiceLoaded && TitleAccelerator.isInitialized()) {
			// Re-running init switches to web mode as soon as the browser becomes ready while
			// buttons are shown.
			method_41843();
		}

		if (!practiceMode && isPracticeReady()) CefCacheLocator.showCefFailureMessage(field_22787);

		if (practiceMode) {
			super.method_25394(graphics, mouseX, mouseY, partialTick);
			class_310 mc = class_310.method_1551();
			if (TitleAccelerator.isFailed()) {
				// Close the web menu for good and rebuild with regular buttons.
				practiceLoaded = true;
				TitleAccelerator.close();
				method_41843();
				return;
			}
			// Send the menu state every 20 frames.
			if (tickCount++ % 20 == 0) TitleAccelerator.update(buildStatusJson());
			// Handle commands sent by the page.
			String msg;
			// Messages are drained in a loop, so several commands queued between frames are all
			// handled in one frame.
			while ((msg = TitleAccelerator.pollMessage()) != null) {
				handleCommand(msg);
				if (mc.field_1755 != this) return; // a command opened another screen, stop reading
			}
			TitleAccelerator.render(graphics, this.field_22789, this.field_22790);
			// Until the browser reports ready, a centered loading text is drawn over whatever it
			// rendered.
			if (!TitleAccelerator.isBrowserReady()) {
				DrawUtil.drawCenteredString(graphics, "Loading menu ...",
						this.field_22789 / 2, this.field_22790 / 2, 0xFF9AA3B5);
			}
			return;
		}

		super.method_25394(graphics, mouseX, mouseY, partialTick);
		int buttonsTop = getButtonsTop();
		// The logo sits 52 or 62 pixels above the buttons, following the same compact switch.
		int logoY = buttonsTop - (isCompactLayout() ? 52 : 62);

		int logoScale = 2;
		// Centers the 22-pixel icon: logoX = width / 2 − 11.
		int logoX = this.field_22789 / 2 - 11 * logoScale / 2;
		IconRenderer.drawIcon(graphics, IconRenderer.LOGO_ICON, logoX, logoY,
				11 * logoScale, 0xFFF5F7FB);
		DrawUtil.fillRect(graphics, logoX + 9 * logoScale, logoY,
				2 * logoScale, 3 * logoScale, 0xFF3B82F6);

		// Title
		graphics.method_51448().pushMatrix();
		// Translate comes before scale, so the origin stays at the screen center and the text
		// offsets are scaled around it.
		graphics.method_51448().translate(this.field_22789 / 2f, logoY + (isCompactLayout() ? 25 : 28));
		graphics.method_51448().scale(isCompactLayout() ? 1.5f : 2.0f, isCompactLayout() ? 1.5f : 2.0f);
		// Starting at −total / 2 centers both words together. CLIENT begins where USELESS ends, so
		// the two colors read as one title.
		int total = this.field_22793.method_1727("USELESS") + this.field_22793.method_1727("CLIENT");
		graphics.method_51433(this.field_22793, "USELESS", -total / 2, 0, 0xFFF5F7FB, false);
		graphics.method_51433(this.field_22793, "CLIENT", -total / 2 + this.field_22793.method_1727("USELESS"), 0, 0xFF3B82F6, false);
		graphics.method_51448().popMatrix();

		// Online friends, up to four, with status dot and server.
		// Clicking the panel opens the friends screen.
		if (isFriendsPanelVisible()) {
			int pw = 120, px = field_22789 - pw - 8, py = 38;
			java.util.List<NetworkSync.Friend> showing =
					NetworkSync.friends.stream().filter(NetworkSync.Friend::isOnline)
							.limit(4).toList();
			// Reserves at least one row, so the empty-state message fits: no friends gives 40,
			// four friends gives 94.
			int ph = 22 + Math.max(1, showing.size()) * 18;
			DrawUtil.fillRoundedRect(graphics, px, py, pw, ph, 8,
					0xD0111723);
			int unread = NetworkSync.getUnreadCount();
			DrawUtil.drawString(graphics,
					"FRIENDS ONLINE" + (unread > 0 ? "  \u00a7c\u25CF " + unread : ""),
					px + 8, py + 8, 0xFF9AA3B5);
			if (showing.isEmpty()) {
				DrawUtil.drawString(graphics,
						NetworkSync.isConnected() ? "Nobody online" : "Network offline",
						px + 8, py + 24, 0xFF5E6779);
			}
			int ry = py + 22;
			for (NetworkSync.Friend f : showing) {
				PlayerFaces.drawPlayerFace(graphics, f.getUuid(), px + 8, ry, 12);
				// The status dot is drawn over the bottom-right of the 12-pixel face.
				DrawUtil.fillCircle(graphics, px + 19, ry + 11, 2,
						getStatusColor(f.getStatus()));
				DrawUtil.drawString(graphics,
						field_22793.method_27523(f.getName(), pw - 34),
						px + 26, ry + 1, 0xFFF5F7FB);
				// Friends with no server are shown as being in the menu.
				String where = f.getServer() == null ? "in menu" : f.getServer();
				DrawUtil.drawString(graphics,
						field_22793.method_27523(where, pw - 34),
						px + 26, ry + 10, 0xFF5E6779);
				ry += 18;
			}
		}

		this.renderUserHeader(graphics, mouseX, mouseY, partialTick);

		// Version and credit
		DrawUtil.drawString(graphics, "Useless Client 1.1.0  \u2022  Minecraft " + class_155.method_16673().comp_4025(), 8, this.field_22790 - 12, 0xFF9AA3B5);
		String copyright = "Copyright Mojang AB. Do not distribute!";
		DrawUtil.drawString(graphics, copyright, this.field_22789 - this.field_22793.method_1727(copyright) - 8,
				this.field_22790 - 12, 0x60FFFFFF);

	}

	private int getUserBoxWidth() {
		// Adds 46 pixels to the name width for the 16-pixel face, the status dot and the arrow
		// drawn 12 pixels from the right edge.
		return field_22793.method_1727(field_22787.method_1548().method_1676()) + 46;
	}

	private int getDropdownWidth() {
		return Math.max(150, getUserBoxWidth());
	}

	private static int getStatusColor(String status) {
		// Any status not listed, including unknown strings, gets the default color.
		return switch (status) {
			case "away" -> 0xFFF0B232;
			case "busy" -> 0xFFE5484D;
			case "invisible" -> 0xFF8A94A8;
			default -> 0xFF3BA55C;
		};
	}

	/**
	 * A color of 0 means the row is drawn without a status dot and with its label shifted left.
	 */
	record MenuEntry(String label, int color, boolean checked, Runnable action) {}

	private List<MenuEntry> buildDropdownEntries() {
		ClientSettings s = UselessClient.getPlayerState();
		String current = s.networkStatus.getValue().toLowerCase(Locale.ROOT);
		List<MenuEntry> entries = new ArrayList<>();
		for (String status : NetworkSync.statuses) {
			// Capitalizes the first letter, so "away" becomes "Away". That capitalized label is
			// what gets stored, which is why the current value is lowercased before comparing.
			String label = status.substring(0, 1).toUpperCase(Locale.ROOT) + status.substring(1);
			entries.add(new MenuEntry(label, getStatusColor(status), status.equals(current), () -> {
				s.networkStatus.setValue(label);
				Settings.save();
			}));
		}
		// A null entry is a separator: 7 pixels tall in both drawing and hit-testing, and it never
		// runs an action.
		entries.add(null);
		entries.add(new MenuEntry("Friends & Party", 0, false,
				() -> field_22787.method_1507(ScreenFactory.friendsScreen(this))));
		entries.add(new MenuEntry("Cosmetics", 0, false,
				() -> field_22787.method_1507(ScreenFactory.cosmeticsScreen(this))));
		entries.add(new MenuEntry("Skin Layers", 0, false,
				() -> field_22787.method_1507(new class_440(this, field_22787.field_1690))));
		entries.add(new MenuEntry("Useless Settings", 0, false,
				() -> field_22787.method_1507(ScreenFactory.modsScreen(this))));
		// Reconnect is offered only while disconnected, so the list length and dropdown height
		// change with connection state.
		if (!NetworkSync.isConnected()) {
			entries.add(new MenuEntry("Reconnect Network", 0, false,
					NetworkSync::reconnect));
		}
		return entries;
	}

	private void renderUserHeader(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		String name = field_22787.method_1548().method_1676();
		int textWidth = getUserBoxWidth();
		int x = this.field_22789 - textWidth - 8, y = 8;
		// The 22-pixel-tall box here must match the hit box in the mouse-press override, which
		// toggles the dropdown.
		boolean hovered = DrawUtil.isInside(mouseX, mouseY, x, y, textWidth, 22);
		DrawUtil.fillRoundedRect(graphics, x, y, textWidth, 22, 5,
				dropdownOpen || hovered ? 0xE01B2334 : 0xD0121214);
		PlayerFaces.drawPlayerFace(graphics, field_22787.method_1548().method_44717(),
				x + 4, y + 3, 16);
		String status = UselessClient.getPlayerState().networkStatus.getValue()
				.toLowerCase(Locale.ROOT);
		// While disconnected, a grey dot replaces the chosen status color.
		int statusColor = NetworkSync.isConnected()
				? getStatusColor(status) : 0xFF566078;
		// The radius-3 dark circle under the radius-2 colored one gives the dot an outline.
		DrawUtil.fillCircle(graphics, x + 19, y + 18, 3, 0xFF121214);
		DrawUtil.fillCircle(graphics, x + 19, y + 18, 2, statusColor);
		DrawUtil.drawString(graphics, name, x + 26, y + 7, 0xFFF5F7FB);
		DrawUtil.drawString(graphics, dropdownOpen ? "▴" : "▾", x + textWidth - 12, y + 7, 0xFF9AA3B5);

		// Eases by a fraction of the gap each frame. With partialTick 1, opening goes from 0 to
		// 0.45 and then to 0.6975.
		this.dropdownProgress += ((dropdownOpen ? 1.0f : 0.0f) - this.dropdownProgress)
				* Math.min(1.0f, partialTick * 0.45f);
		if (dropdownProgress < 0.02f) return;
		graphics.method_71048();
		int width = getDropdownWidth();
		x = this.field_22789 - width - 8;
		y = 34;
		List<MenuEntry> entries = buildDropdownEntries();
		// The height is 30 for the header, plus 16 per entry and 7 per separator, plus 4, scaled
		// from 60% to 100% by progress. With four statuses and four links, 169 at half progress
		// gives round(169 × 0.8) = 135.
		int height = Math.round((30 + entries.stream().mapToInt(e -> e == null ? 7 : 16).sum() + 4)
				* (0.60f + 0.40f * dropdownProgress));
		float alpha = dropdownProgress;
		DrawUtil.fillRoundedRect(graphics, x, y, width, height, 6, DrawUtil.withAlpha(0xF20E121B, alpha));
		DrawUtil.fillRoundedRect(graphics, x, y, width, 1, 0, DrawUtil.withAlpha(0xFF3B82F6, alpha * 0.6f));
		// Given the box corners at the animated height, so rows beyond that height during opening
		// fall outside it. The closing call after the loop pairs with this one.
		graphics.method_44379(x, y, x + width, y + height);

		DrawUtil.drawString(graphics, name, x + 8, y + 6, DrawUtil.withAlpha(0xFFF5F7FB, alpha));
		String statusText = NetworkSync.statusMessage;
		DrawUtil.drawString(graphics, field_22793.method_27523(statusText, width - 16), x + 8, y + 17,
				DrawUtil.withAlpha(NetworkSync.isConnected() ? 0xFF7DD3FC : 0xFFE5484D, alpha));

		// Rows start 30 pixels below the dropdown top at y 34, that is at 64, the start value the
		// click handler uses.
		int itemY = y + 30;
		for (MenuEntry entry : entries) {
			if (entry == null) {
				DrawUtil.fillRect(graphics, x + 8, itemY + 3, width - 16, 1,
						DrawUtil.withAlpha(0x1FFFFFFF, alpha));
				itemY += 7;
				continue;
			}
			boolean itemHovered = DrawUtil.isInside(mouseX, mouseY, x + 3, itemY, width - 6, 15);
			if (itemHovered) DrawUtil.fillRoundedRect(graphics, x + 3, itemY, width - 6, 15, 4,
					DrawUtil.withAlpha(0xF01B2130, alpha));
			int labelX = x + 9;
			if (entry.color() != 0) {
				DrawUtil.fillCircle(graphics, x + 12, itemY + 7, 3,
						DrawUtil.withAlpha(entry.color(), alpha));
				labelX = x + 20;
			}
			DrawUtil.drawString(graphics, entry.label(), labelX, itemY + 4,
					DrawUtil.withAlpha(itemHovered || entry.checked() ? 0xFFF5F7FB : 0xFFC9D1E0, alpha));
			if (entry.checked()) {
				DrawUtil.drawString(graphics, "✔", x + width - 16, itemY + 4,
						DrawUtil.withAlpha(0xFF22D3EE, alpha));
			}
			itemY += 16;
		}
		graphics.method_44380();
	}

	// Input goes to the web menu while it is shown.

	@Override
	public void method_16014(double mouseX, double mouseY) {
		if (practiceMode) {
			TitleAccelerator.mouseMove(mouseX, mouseY);
		}
	}

	@Override
	public boolean method_25406(class_11909 event) {
		if (practiceMode) {
			TitleAccelerator.mouseRelease(event.comp_4798(),
					event.comp_4799(), event.method_74245());
			return true;
		}
		return super.method_25406(event);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		if (practiceMode) {
			TitleAccelerator.mouseWheel(mouseX, mouseY, verticalAmount);
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean method_25402(class_11909 event, boolean consumed) {
		// In web mode every press is forwarded and consumed, so no widget or dropdown handling
		// runs.
		double mouseX = event.comp_4798(), mouseY = event.comp_4799();
		if (practiceMode) {
			TitleAccelerator.mousePress(mouseX, mouseY, event.method_74245());
			return true;
		}
		int textWidth = getUserBoxWidth();
		if (DrawUtil.isInside(mouseX, mouseY, this.field_22789 - textWidth - 8, 8, textWidth, 22)) {
			dropdownOpen = !dropdownOpen;
			return true;
		}
		if (dropdownOpen) {
			// Hit-testing uses full row heights even while the open animation is still growing the
			// box.
			int width = getDropdownWidth(), x = this.field_22789 - width - 8, y = 64;
			for (MenuEntry entry : buildDropdownEntries()) {
				if (entry == null) { y += 7; continue; }
				if (DrawUtil.isInside(mouseX, mouseY, x + 3, y, width - 6, 15)) {
					dropdownOpen = false;
					// The dropdown is closed before the action runs, so an action that opens
					// another screen leaves this one in a closed state.
					entry.action().run();
					return true;
				}
				y += 16;
			}
			// A click anywhere else while the dropdown is open only closes it and is consumed.
			dropdownOpen = false;
			return true;
		}
		if (isFriendsPanelVisible() && DrawUtil.isInside(mouseX, mouseY,
				this.field_22789 - 128, 38, 120, 96)) {
			field_22787.method_1507(ScreenFactory.friendsScreen(this));
			return true;
		}
		return super.method_25402(event, consumed);
	}

	@Override
	public boolean method_25404(class_11908 event) {
		// With the dropdown open, key code 256 only closes it and is consumed before the menu key
		// is checked.
		if (dropdownOpen && event.comp_4795() == 256) {
			dropdownOpen = false;
			return true;
		}
		// The configured menu key opens the settings screen from either mode, since this override
		// does not check practiceMode.
		if (event.comp_4795() == UselessClient.getPlayerState().menuKey.getValue().intValue()) {
			field_22787.method_1507(ScreenFactory.modsScreen(this));
			return true;
		}
		return super.method_25404(event);
	}
}
