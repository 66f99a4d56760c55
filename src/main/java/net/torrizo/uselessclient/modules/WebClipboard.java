package net.torrizo.uselessclient.modules;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.keksuccino.rinku.Rinku;

import java.security.SecureRandom;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.lwjgl.glfw.GLFW;

/** Emulates the clipboard keys for CEF browsers: paste executes JS that inserts the system clipboard
 *  text into the focused element, copy/cut request the selection through a console message
 *  (tagged with a secret token, unique per request) and write it to the system clipboard. Copy and
 *  cut are only offered on local {@link #isFileUrl file:} pages. */
public final class WebClipboard {

    private WebClipboard() {
    }

    /** Whether the browser shows a local file: page; copy and cut are only offered there. */
    static boolean isFileUrl(CefBrowser browser) {
        String url = browser == null ? null : browser.getURL();
        return url != null && url.startsWith("file:");
    }

    /** Middle clicks are not forwarded to the page. */
    public static boolean isMiddleButton(int button) {
        return button == 2;
    }

    /* ---------------------------------------------------------------- key detection */

    /** Whether the key and modifiers form one of the handled clipboard shortcuts. Combinations with
     *  Alt are ignored. */
    public static boolean isClipboardKey(int keyCode, int modifiers) {
        // Alt combinations are rejected before Ctrl and Shift are checked. handleKey applies the
        // same rule, so both agree on which keys count.
        if ((modifiers & GLFW.GLFW_MOD_ALT) != 0) {
            return false;
        }
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        // Shift+Insert and Shift+Delete count only without Ctrl; Ctrl+Shift+Insert matches the
        // Ctrl branch as copy.
        return (control && (keyCode == GLFW.GLFW_KEY_V || keyCode == GLFW.GLFW_KEY_C
                        || keyCode == GLFW.GLFW_KEY_X || keyCode == GLFW.GLFW_KEY_INSERT))
                || (shift && !control && (keyCode == GLFW.GLFW_KEY_INSERT || keyCode == GLFW.GLFW_KEY_DELETE));
    }

    /** Runs the clipboard action for a keyboard key. @return whether the key was consumed */
    public static boolean handleKey(CefBrowser browser, int keyCode, int modifiers) {
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if ((modifiers & GLFW.GLFW_MOD_ALT) != 0) {
            return false;
        }
        // paste is offered on every page
        if ((control && keyCode == GLFW.GLFW_KEY_V)
                || (shift && !control && keyCode == GLFW.GLFW_KEY_INSERT)) {
            pasteFromClipboard(browser);
            return true;
        }
        if (control && (keyCode == GLFW.GLFW_KEY_C || keyCode == GLFW.GLFW_KEY_INSERT)) { // copy; CTRL+ins too
            // consumed even where copying is not offered
            if (isFileUrl(browser)) {
                copyOrCut(browser, false);
            }
            return true;
        }
        if ((control && keyCode == GLFW.GLFW_KEY_X)
                || (shift && !control && keyCode == GLFW.GLFW_KEY_DELETE)) { // cut
            if (isFileUrl(browser)) {
                copyOrCut(browser, true);
            }
            return true; // see above
        }
        return false;
    }

    /* ---------------------------------------------------------------- sanitizing */

    /** Strips control and format characters (BOM, ZWSP, bidi marks) while keeping newlines, tabs and
     *  ZWJ for emoji, then truncates to {@link #MAX_CHARS}. */
    static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        var out = new StringBuilder(Math.min(text.length(), MAX_CHARS));
        text.codePoints().forEach(cp -> {
            // 0x200D is a FORMAT character, so it needs its own exception. A lone '\r' is an ISO
            // control and is dropped. The cap counts UTF-16 units: at 9,999 units an emoji is
            // still appended, giving 10,001.
            if (out.length() < MAX_CHARS
                    && (cp == '\n' || cp == '\t'
                    || (!Character.isISOControl(cp) && Character.getType(cp) != Character.FORMAT)
                    || cp == 0x200D)) {
                out.appendCodePoint(cp);
            }
        });
        return out.toString();
    }

    private static final int MAX_CHARS = 10_000;

    /* ---------------------------------------------------------------- paste */

    /** Reads the system clipboard and injects it into the focused element: single-line inputs get
     *  line breaks replaced by spaces, other elements get the raw lines. */
    private static void pasteFromClipboard(CefBrowser browser) {
        String raw = class_310.method_1551().field_1774.method_1460().replace("\r\n", "\n");
        String text = sanitize(raw);
        // An empty clipboard, or one emptied by sanitizing, runs no script.
        if (text.isEmpty()) {
            return;
        }
        // execCommand first; setRangeText plus an input event when execCommand fails
        String js = "(()=>{"
                + "const t=" + jsString(text) + ";"
                + "const e=document.activeElement;if(!e)return;"
                + "const one=e.tagName==='INPUT';"
                // one-line inputs get line breaks as spaces
                + "const s=one?t.replace(/[\\r\\n]+/g,' '):t;"
                + "if(!document.execCommand('insertText',false,s)"
                + "&&typeof e.setRangeText==='function'){"
                + "e.setRangeText(s,e.selectionStart,e.selectionEnd,'end');"
                + "e.dispatchEvent(new Event('input',{bubbles:true}));"
                + "}})()";
        // The text is embedded as a JSON string literal, so quotes and backslashes in it stay
        // inside the string.
        browser.executeJavaScript(js, browser.getURL(), 0);
    }

    /* ---------------------------------------------------------------- copy/cut */

    private static final String CLIP_PREFIX = "useless-clip:";

    /* The pending copy/cut request, checked by the console handler (one in flight at a time). */
    static volatile String pendingToken;
    static volatile int pendingBrowserId = -1;
    static volatile long pendingDeadline;
    private static final long TIMEOUT_MILLIS = 2000;

    private static void copyOrCut(CefBrowser browser, boolean cut) {
        installHandler();
        // Two hex longs without leading zeros, so 2 to 32 characters. The token never contains
        // ':', which lets the handler find its end with indexOf.
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        // armed before the script runs
        pendingBrowserId = browser.getIdentifier();
        pendingDeadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        pendingToken = token;
        // the selection comes back as a console message tagged with the token; a cut deletes the
        // selection only after it was logged
        String js = "(()=>{"
                + "const e=document.activeElement;let t='';"
                + "if(e&&typeof e.selectionStart==='number'&&e.selectionEnd>e.selectionStart)"
                + "t=e.value.substring(e.selectionStart,e.selectionEnd);"
                + "else t=String(window.getSelection()||'');"
                + "if(!t)return;"
                + "console.log(" + jsString(CLIP_PREFIX + token + ":") + "+JSON.stringify(t));"
                + (cut ? "document.execCommand('delete');" : "")
                + "})()";
        // With no selection the script returns before logging or deleting, so the pending token
        // simply expires.
        browser.executeJavaScript(js, browser.getURL(), 0);
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static boolean handlerInstalled;

    private static void installHandler() {
        if (handlerInstalled) {
            return;
        }
        // Set before registering, so the handler is added at most once.
        handlerInstalled = true;
        Rinku.getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level,
                                            String message, String source, int line) {
                // Returning false leaves messages without the prefix to normal console handling.
                if (!message.startsWith(CLIP_PREFIX)) {
                    return false;
                }
                String token = pendingToken;
                // Search starts after the prefix because the prefix itself ends with ':'.
                int sep = message.indexOf(':', CLIP_PREFIX.length());
                if (token == null || sep < 0
                        || !message.substring(CLIP_PREFIX.length(), sep).equals(token)
                        || browser.getIdentifier() != pendingBrowserId
                        || System.currentTimeMillis() > pendingDeadline
                        || !isFileUrl(browser)) {
                    return true; // ours-but-unexpected: swallow, never log it nor hand it to the writer
                }
                // Cleared before parsing, so even a malformed payload uses up the token.
                pendingToken = null; // one-shot
                pendingBrowserId = -1;
                try {
                    // The payload is JSON.stringify output. It is sanitized again, so selections
                    // are capped at MAX_CHARS too.
                    String selection = sanitize(JsonParser.parseString(
                            message.substring(sep + 1)).getAsString());
                    // the clipboard is written on the client thread
                    class_310.method_1551().execute(() ->
                            class_310.method_1551().field_1774.method_1455(selection));
                } catch (RuntimeException ignored) {
                    // Only a fixed text is logged, never the message content.
                    UselessClient.LOGGER.warn("Web clipboard: bad copy message");
                }
                return true;
            }
        });
    }

    private static String jsString(String text) {
        return new JsonPrimitive(text).toString();
    }
}
