package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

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
 * Hosts the web title screen in a single off-screen Rinku browser: stages the page from the jar,
 * forwards mouse input, draws the browser texture and queues the page's messages, which it logs to
 * the console with the "useless:" prefix.
 */
public final class TitleAccelerator {

    private static final String TITLE_PAGE = "assets/uselessclient/html/title/index.html";

    // file URL of the staged page
    private static @Nullable String indexUrl;

    static @Nullable RinkuBrowser browser;
    private static boolean consoleHookInstalled;

    /** Messages from the page, without their prefix. */
    static final Queue<String> messages = new ConcurrentLinkedQueue<>();

    // creation time, last size and load failure time
    private static long createdMillis;
    private static int lastWidth;
    private static int lastHeight;
    static long failedMillis;

    private TitleAccelerator() {
    }

    public static boolean isInitialized() {
        return Rinku.isInitialized();
    }

    public static void resize(int width, int height) {
        if (!isInitialized()) {
            return;
        }
        // Registered once on the first initialized resize. Both handlers compare browser
        // identifiers, so other browsers' messages and errors are left alone.
        if (!consoleHookInstalled) {
            consoleHookInstalled = true;
            Rinku.getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
                @Override
                public boolean onConsoleMessage(CefBrowser b, CefSettings.LogSeverity level,
                                                String message, String source, int line) {
                    // Read once, because close() can null the field meanwhile.
                    RinkuBrowser current = browser;
                    if (current != null && b.getIdentifier() == current.getIdentifier()
                            && message.startsWith("useless:")) {
                        messages.add(message.substring("useless:".length()));
                        return true;
                    }
                    return false;
                }
            });
            Rinku.getClient().addLoadHandler(new CefLoadHandlerAdapter() {
                @Override
                public void onLoadError(CefBrowser b, CefFrame f, CefLoadHandler.ErrorCode errorCode,
                                        String errorText, String failedUrl) {
                    RinkuBrowser current = browser;
                    if (current != null && b.getIdentifier() == current.getIdentifier()
                            && f != null && f.isMain() && errorCode != CefLoadHandler.ErrorCode.ERR_ABORTED) {
                        UselessClient.LOGGER.warn("Web title failed to load: {} ({})", failedUrl, errorText);
                        // isFailed reports true whenever this is nonzero.
                        failedMillis = System.currentTimeMillis();
                    }
                }
            });
        }
        if (browser == null) {
            // The page is staged once per session. After a failed staging indexUrl stays null, so
            // each resize retries.
            if (indexUrl == null) {
                indexUrl = writeIndexPage();
                if (indexUrl == null) {
                    return;
                }
            }
            browser = Rinku.createBrowser(indexUrl, true);
            createdMillis = System.currentTimeMillis();
            // Zeroed so the check below always sends the current size to a new browser, unless
            // that size is 0×0.
            lastWidth = lastHeight = 0;
            // 1 fps while FastLaunch.isPendingShow() holds, otherwise 30.
            setFrameRate(FastLaunch.isPendingShow() ? 1 : 30);
        }
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            browser.resize(width, height);
        }
    }

    /** Copies the title page from the jar into the game directory and returns its file URL, or
     *  {@code null} on failure. */
    private static @Nullable String writeIndexPage() {
        try (InputStream in = TitleAccelerator.class.getClassLoader().getResourceAsStream(TITLE_PAGE)) {
            if (in == null) {
                UselessClient.LOGGER.warn("Web title page missing in jar: {}", TITLE_PAGE);
                failedMillis = System.currentTimeMillis();
                return null;
            }
            Path dir = class_310.method_1551().field_1697.toPath().resolve("uselessclient/web/title");
            Files.createDirectories(dir);
            Path index = dir.resolve("index.html");
            // Rewritten on each staging, so the jar copy always replaces the file.
            Files.write(index, in.readAllBytes());
            return index.toUri().toString();
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Could not write web title page", e);
            failedMillis = System.currentTimeMillis();
            return null;
        }
    }

    /** Sets the browser's windowless frame rate; errors are ignored. */
    public static void setFrameRate(int fps) {
        RinkuBrowser current = browser;
        if (current == null) {
            return;
        }
        try {
            // the browser may already be closed on another thread
            current.setWindowlessFrameRate(fps);
        } catch (RuntimeException ignored) {
        }
    }

    public static boolean isBrowserReady() {
        // A ready texture without an identifier still counts as not ready.
        return browser != null && browser.isTextureReady() && browser.getTextureIdentifier() != null;
    }

    public static boolean isFailed() {
        if (failedMillis > 0) {
            return true;
        }
        // a created-but-not-ready browser past the deadline is a stuck spawn
        return browser != null && !isBrowserReady()
                && System.currentTimeMillis() - createdMillis > 6000;
    }

    /** Draws the browser texture at the given size once it is ready. */
    public static void render(class_332 gui, int width, int height) {
        if (isBrowserReady()) {
            gui.method_25290(class_10799.field_56883, browser.getTextureIdentifier(),
                    0, 0, 0.0F, 0.0F, width, height, width, height);
        }
    }

    /** Next queued message from the page, or {@code null}. */
    public static @Nullable String pollMessage() {
        return messages.poll();
    }

    /** Passes the given data to the page's {@code window.useless.update}. */
    public static void update(JsonObject user) {
        if (browser != null) {
            // The object is inserted as a literal. Before the page defines window.useless, the
            // call does nothing.
            browser.executeJavaScript("window.useless && window.useless.update(" + user + ")", indexUrl, 0);
        }
    }

    /** Closes the browser and drops queued messages. */
    public static void close() {
        RinkuBrowser b = browser;
        // The field is cleared first, so the handlers stop matching before the browser closes.
        // indexUrl is kept, so reopening reuses the staged page.
        browser = null;
        messages.clear();
        if (b != null) {
            try {
                b.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    public static boolean isOpen() {
        return browser != null;
    }

    /** CEF works in physical pixels; Minecraft's mouse coordinates are scaled. */
    private static int toPixels(double scaledCoordinate) {
        // With scale factor 2.0, the scaled point (100.4, 50) becomes (200, 100); the cast
        // truncates toward zero.
        return (int) (scaledCoordinate * class_310.method_1551().method_22683().method_4495());
    }

    public static void mouseMove(double mouseX, double mouseY) {
        if (browser != null) {
            browser.sendMouseMove(toPixels(mouseX), toPixels(mouseY));
        }
    }

    public static void mousePress(double mouseX, double mouseY, int button) {
        if (browser != null && !WebClipboard.isMiddleButton(button)) {
            browser.sendMousePress(toPixels(mouseX), toPixels(mouseY), button);
            // clicking the page gives it keyboard focus
            browser.setFocus(true);
        }
    }

    public static void mouseRelease(double mouseX, double mouseY, int button) {
        // Middle buttons are filtered on release too, so presses and releases stay paired.
        if (browser != null && !WebClipboard.isMiddleButton(button)) {
            browser.sendMouseRelease(toPixels(mouseX), toPixels(mouseY), button);
        }
    }

    public static void mouseWheel(double mouseX, double mouseY, double scrollY) {
        if (browser != null) {
            // Vertical scroll is passed as is; horizontal is always 0.
            browser.sendMouseWheel(toPixels(mouseX), toPixels(mouseY), scrollY, 0);
        }
    }
}
