package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.torrizo.uselessclient.UselessClient;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.jspecify.annotations.Nullable;

/**
 * Lifecycle of the HTML based UI. The browser runs windowless and its pixel buffer is drawn as an
 * ordinary texture.
 */
public final class WebUi {
	private static final String ASSET_ROOT = "assets/uselessclient/html/ui/";
	private static final String[] FONT_FILES = { "Inter-700.ttf", "Inter-800.ttf" };

	/**
	 * Console messages starting with this prefix are handled on the Java side instead of being
	 * logged: "useless:" plus one line of JSON.
	 */
	private static final String BRIDGE_PREFIX = "useless:";

	@Nullable
	private static String indexUrl;
	@Nullable
	static volatile RinkuBrowser browser;
	/** Identifies the current browser instance so that asynchronous callbacks of closed ones are ignored. */
	static volatile int generation;

	private static boolean handlersInstalled;
	/** An action message received from the UI, together with the instance that sent it. */
	record PendingAction(int generation, JsonObject payload) {}

	/** Action messages from all browser instances; polling only returns those of the current one. */
	static final Queue<PendingAction> pendingActions = new ConcurrentLinkedQueue<>();

	private static long startTime;
	static volatile int failedGeneration = -1;
	private static boolean unavailable;

	private static int failures;

	private static int lastWidth;
	private static int lastHeight;

	private WebUi() {}

	public static boolean isAvailable() {
		return !unavailable
			&& FabricLoader.getInstance().isModLoaded("rinku")
			&& Rinku.isInitialized();
	}

	/**
	 * Creates the browser on first use and resizes it when the frame bounds changed since the
	 * previous call. Rendering the buffered texture is left to the caller.
	 */
	public static void ensureOpen(int width, int height) {
		// Both handlers are registered once on the shared client and see events from every browser
		// it owns, so each one first checks that the event came from the current instance.
		if (!handlersInstalled) {
			handlersInstalled = true;

			Rinku.getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
				@Override
				public boolean onConsoleMessage(CefBrowser messageBrowser, CefSettings.LogSeverity severity, String message, String source, int line) {
					// The generation is read before the browser. If the instance is swapped in
					// between, the action keeps the older tag and pollAction drops it instead of
					// handing it to the new page.
					int messageGeneration = generation;
					RinkuBrowser currentBrowser = browser;
					// Returning false for other browsers' messages leaves their default console
					// handling in place.
					if (currentBrowser == null || messageBrowser.getIdentifier() != currentBrowser.getIdentifier()) return false;

					if (message.startsWith(BRIDGE_PREFIX)) {
						try {
							pendingActions.add(new PendingAction(messageGeneration, JsonParser.parseString(
								message.substring(BRIDGE_PREFIX.length())
							).getAsJsonObject()));
						} catch (RuntimeException e) {
							UselessClient.LOGGER.warn("Bad web ui action: {}", message);
						}
						// Bridge messages are consumed even when their JSON is bad, so they never
						// reach the console log.
						return true;
					}

					if (severity == CefSettings.LogSeverity.LOGSEVERITY_ERROR || Boolean.getBoolean("uselessclient.webDebug")) {
						UselessClient.LOGGER.warn("Web ui: {} ({}:{})", message, source, line);
					}
					return false;
				}
			});
			Rinku.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
				@Override
				public void onLoadError(CefBrowser loadBrowser, CefFrame frame, CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl) {
					int loadGeneration = generation;
					RinkuBrowser currentBrowser = browser;
					if (currentBrowser == null || loadBrowser.getIdentifier() != currentBrowser.getIdentifier() || frame == null || !frame.isMain()) return;
					// Aborted loads are not counted as failures.
					if (errorCode == CefLoadHandler.ErrorCode.ERR_ABORTED) return;
					UselessClient.LOGGER.warn("Web ui failed to load: {} ({})", failedUrl, errorText);
					// Only the instance that failed is marked. A newly created browser gets a new
					// generation, so this mark no longer matches it.
					failedGeneration = loadGeneration;
				}
			});
		}

		if (browser == null) {
			if (indexUrl == null) {
				indexUrl = prepareAssets();
				// When prepareAssets fails it has already set unavailable, so no browser is
				// created this time or later.
				if (indexUrl == null) return;
			}

			// The generation is raised before the new browser is stored, so queued actions and
			// load errors of the previous instance cannot match it.
			generation++;
			browser = Rinku.createBrowser(indexUrl, true);
			startTime = System.currentTimeMillis();
			// Zeroing the last size forces the resize below for the new browser, even at an
			// unchanged size.
			lastWidth = 0;
			lastHeight = 0;
			try {
				browser.setWindowlessFrameRate(60);
			} catch (RuntimeException ignored) {
				// Failing to set the frame rate is not fatal.
			}
		}

		if (width != lastWidth || height != lastHeight) {
			lastWidth = width;
			lastHeight = height;
			browser.resize(width, height);
		}
	}

	/**
	 * Copies the UI bundle and its fonts from the jar into the game directory and returns the URL
	 * of its index page, or null when that fails. Which files the jar contains is read from files.txt.
	 */
	@Nullable
	private static String prepareAssets() {
		try {
			Path dir = class_310.method_1551().field_1697.toPath().resolve("uselessclient/web/ui");
			Files.createDirectories(dir.resolve("icons"));

			List<String> files = new ArrayList<>(List.of(FONT_FILES));
			try (InputStream list = WebUi.class.getClassLoader().getResourceAsStream(ASSET_ROOT + "files.txt")) {
				if (list == null) {
					UselessClient.LOGGER.warn("Web ui file list missing in jar");
					unavailable = true;
					return null;
				}
				// Only plain names of letters, digits, '_', '.' and '-' are accepted. Any line
				// with a slash, space or other character is skipped, so every file lands directly
				// in dir.
				for (String line : new String(list.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
					if (line.matches("[A-Za-z0-9_.-]+")) files.add(line);
				}
			}

			for (String file : files) {
				// Any .ttf name, including ones from files.txt, is read from the fonts folder. All
				// other names are read from ASSET_ROOT.
				String resource = file.endsWith(".ttf") ? "assets/uselessclient/fonts/" + file : ASSET_ROOT + file;
				try (InputStream in = WebUi.class.getClassLoader().getResourceAsStream(resource)) {
					if (in == null) {
						UselessClient.LOGGER.warn("Web ui file missing in jar: {}", resource);
						unavailable = true;
						// One missing file stops the copy and leaves the files already written in
						// place. unavailable is never cleared in this class, so the web UI stays
						// off.
						return null;
					}
					Files.write(dir.resolve(file), in.readAllBytes());
				}
			}

			// A new query string avoids serving a stale copy of the bundle.
			return dir.resolve("index.html").toUri() + "?v=" + System.currentTimeMillis();
		}
		catch (Exception e) {
			UselessClient.LOGGER.warn("Could not write web ui", e);
			unavailable = true;
			return null;
		}
	}

	/** Prepares the file based URL without creating the browser. */
	public static boolean ensureUrl() {
		if (indexUrl == null) indexUrl = prepareAssets();
		return indexUrl != null;
	}

	public static Path iconDirectory() {
		return class_310.method_1551().field_1697.toPath().resolve("uselessclient/web/ui/icons");
	}

	public static boolean isTextureReady() {
		return browser != null
			&& browser.isTextureReady()
			&& browser.getTextureIdentifier() != null;
	}

	/** True once the vanilla GUI must take over until the browser works again. */
	public static boolean shouldFallback() {
		// Fall back when the UI is disabled, closed, or its page failed to load. Also fall back
		// when the texture is still not ready 8000 ms after the browser was created.
		return unavailable
			|| browser == null
			|| failedGeneration == generation
			|| (!isTextureReady() && System.currentTimeMillis() - startTime > 8000);
	}

	public static void disable() {
		unavailable = true;
		close();
	}

	public static void recordFailure() {
		close();
		// The third failure since the last resetFailures disables the web UI for good.
		if (++failures >= 3) unavailable = true;
	}

	public static void resetFailures() {
		failures = 0;
	}

	public static boolean isOpen() {
		return browser != null;
	}

	/** Draws the current frame at the top left of the GUI layer, using the caller's coordinates. */
	public static void render(class_332 graphics, int width, int height) {
		if (!isTextureReady()) return;

		// width and height serve as both the drawn size and the texture size, so the buffer is
		// drawn once without scaling or tiling.
		graphics.method_25290(
			class_10799.field_56883,
			browser.getTextureIdentifier(),
			0, 0,
			0.0F, 0.0F,
			width, height,
			width, height
		);
	}

	/** The next action from the UI belonging to the current browser instance, if there is one. */
	@Nullable
	public static JsonObject pollAction() {
		PendingAction action;
		while ((action = pendingActions.poll()) != null) {
			// Actions from older instances are discarded while draining. With no browser open,
			// everything queued is discarded and null is returned.
			if (action.generation() == generation && browser != null) return action.payload();
		}
		return null;
	}

	/** Passes a state update to the page's update function. */
	public static void sendUpdate(JsonObject payload) {
		RinkuBrowser current = browser;
		// The payload's JSON text is inlined as a script literal. The guard skips the call while
		// the page has not defined window.useless, so updates sent before that are lost.
		if (current != null) current.executeJavaScript("window.useless && window.useless.update(" + payload + ")", indexUrl, 0);
	}

	/** Passes a state patch to the page's patch function. */
	public static void sendPatch(JsonObject payload) {
		RinkuBrowser current = browser;
		if (current != null) current.executeJavaScript("window.useless && window.useless.patch(" + payload + ")", indexUrl, 0);
	}

	public static void close() {
		RinkuBrowser current = browser;
		// The browser is cleared and the generation raised before closing, so callbacks that
		// arrive during close are ignored. Queued actions of the old page are dropped.
		browser = null;
		generation++;
		pendingActions.clear();
		if (current != null) {
			try {
				current.close();
			} catch (RuntimeException ignored) {
				// Closing is best effort.
			}
		}
	}

	/** Converts a coordinate in the scaled GUI space into the browser's physical pixels. */
	private static int scale(double coordinate) {
		double guiScale = class_310.method_1551().method_22683().method_4495();
		// The result is truncated, e.g. 100.5 at scale 2 gives 201, and 10.7 at scale 1 gives 10.
		return (int)(coordinate * guiScale);
	}

	public static void mouseMove(double x, double y) {
		if (browser != null) browser.sendMouseMove(scale(x), scale(y));
	}

	public static void mousePress(double x, double y, int button) {
		if (browser == null || WebClipboard.isMiddleButton(button)) return;
		browser.sendMousePress(scale(x), scale(y), button);
		// Focus is given on each press so the page receives the key input that follows.
		browser.setFocus(true);
	}

	public static void mouseRelease(double x, double y, int button) {
		if (browser == null || WebClipboard.isMiddleButton(button)) return;
		browser.sendMouseRelease(scale(x), scale(y), button);
	}

	public static void mouseWheel(double x, double y, double delta) {
		if (browser != null) browser.sendMouseWheel(scale(x), scale(y), delta, 0);
	}

	public static void keyPress(int key, int scancode, int modifiers) {
		RinkuBrowser current = browser;
		if (current == null) return;
		current.setFocus(true);
		// Keys that WebClipboard handles are not forwarded. keyRelease skips the same keys, so
		// the page never sees a release without its press.
		if (!WebClipboard.handleKey(current, key, modifiers)) current.sendKeyPress(key, scancode, modifiers);
	}

	public static void keyRelease(int key, int scancode, int modifiers) {
		if (browser == null || WebClipboard.isClipboardKey(key, modifiers)) return;
		browser.sendKeyRelease(key, scancode, modifiers);
	}

	public static void charTyped(int codePoint) {
		if (browser == null) return;
		// A code point above U+FFFF becomes two chars, which are sent one after another.
		for (char c : Character.toChars(codePoint)) browser.sendKeyTyped(c, 0);
	}
}
