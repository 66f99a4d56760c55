// Stand-in for Rinku's RinkuBrowser (a JCEF browser drawn into a texture): HtmlUnit runs its page, nothing is drawn; it records the URLs, scripts and input it gets.
package de.keksuccino.rinku;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.cef.CefSettings.LogSeverity;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler.ErrorCode;
import org.htmlunit.BrowserVersion;
import org.htmlunit.FailingHttpStatusCodeException;
import org.htmlunit.ScriptException;
import org.htmlunit.WebClient;
import org.htmlunit.WebConsole;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlOption;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;

public class RinkuBrowser implements CefBrowser {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final boolean transparent;
    private final List<String> history = new ArrayList<>();
    private int historyIndex;
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile boolean closed;
    private volatile boolean loading;
    /** The page's thread: loads, scripts and host input run on it one after another, as on CEF's renderer thread. */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rinku-browser-" + id);
        t.setDaemon(true);
        return t;
    });
    private WebClient web;

    public RinkuBrowser(String url, boolean transparent) {
        this.transparent = transparent;
        history.add(url);
        // As in CEF the page starts once the call that created the browser has returned: on the game's next task.
        class_310 game = class_310.method_1551();
        if (game != null) {
            loading = true;
            game.execute(() -> load(url));
        } else {
            load(url);
        }
    }

    @Override public int getIdentifier() { return id; }
    @Override public synchronized String getURL() { return history.get(historyIndex); }

    @Override
    public synchronized void loadURL(String url) {
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(url);
        historyIndex++;
        load(url);
    }

    /**
     * At the first entry this loads the same page again, while CEF's goBack does nothing when
     * there is no earlier page; goForward at the last entry acts alike.
     */
    @Override public synchronized void goBack() { historyIndex = Math.max(0, historyIndex - 1); load(getURL()); }
    @Override public synchronized void goForward() { historyIndex = Math.min(history.size() - 1, historyIndex + 1); load(getURL()); }
    @Override public void reload() { events.add("reload"); load(getURL()); }
    @Override public boolean isLoading() { return loading; }

    @Override
    public void executeJavaScript(String code, String url, int line) {
        scripts.add(code);
        run(() -> {
            if (web != null && web.getCurrentWindow().getEnclosedPage() instanceof HtmlPage page) {
                page.executeJavaScript(code);
            }
            return null;
        }, false);
    }

    /**
     * These three only record the call; a CEF browser changes its focus, visibility or frame rate.
     */
    @Override public void setFocus(boolean enable) { events.add("focus " + enable); }
    @Override public void setWindowVisibility(boolean visible) { events.add("visible " + visible); }
    @Override public void setWindowlessFrameRate(int frameRate) { events.add("fps " + frameRate); }

    /**
     * Input and resizing are only recorded and never reach the HtmlUnit page, while in CEF they
     * reach the page; click and type are the way to act on it here.
     */
    public void resize(int width, int height) { events.add("resize " + width + " " + height); }
    public void sendMouseMove(int x, int y) { events.add("move " + x + " " + y); }
    public void sendMousePress(int x, int y, int button) { events.add("press " + x + " " + y + " " + button); }
    public void sendMouseRelease(int x, int y, int button) { events.add("release " + x + " " + y + " " + button); }
    public void sendMouseWheel(int x, int y, double amount, int modifiers) { events.add("wheel " + x + " " + y + " " + amount + " " + modifiers); }
    public void sendKeyPress(int key, long scancode, int modifiers) { events.add("keyPress " + key + " " + scancode + " " + modifiers); }
    public void sendKeyRelease(int key, long scancode, int modifiers) { events.add("keyRelease " + key + " " + scancode + " " + modifiers); }
    public void sendKeyTyped(char c, int modifiers) { events.add("typed " + (int) c + " " + modifiers); }

    public boolean isTextureReady() { return !closed; }
    public class_2960 getTextureIdentifier() { return closed ? null : class_2960.method_60655("rinku", "browser/" + id); }

    public void close() {
        closed = true;
        thread.execute(() -> {
            if (web != null) {
                web.close();
            }
        });
        thread.shutdown();
    }

    /** Loads the URL on the page's thread; what can't be reached here (no network but this machine) fails at once. */
    private void load(String url) {
        loading = !closed;
        run(() -> {
            try {
                if (web == null) {
                    web = newWebClient();
                }
                String scheme = URI.create(url).getScheme();
                String host = String.valueOf(URI.create(url).getHost());
                // Unlike CEF, any address that is neither on this machine nor a file, about or
                // data URL fails with ERR_INTERNET_DISCONNECTED and is never fetched.
                if (!"file".equals(scheme) && !"about".equals(scheme) && !"data".equals(scheme)
                        && !host.equals("localhost") && !host.startsWith("127.") && !host.equals("[::1]")) {
                    Rinku.getClient().fireLoadError(this, () -> true, ErrorCode.ERR_INTERNET_DISCONNECTED, "net::ERR_INTERNET_DISCONNECTED", url);
                } else {
                    web.getPage(url);
                }
            } catch (FailingHttpStatusCodeException e) {
                // An HTTP error status counts as a load error here, 404 as ERR_FILE_NOT_FOUND; CEF
                // loads such pages and reports only failed navigations to onLoadError.
                Rinku.getClient().fireLoadError(this, () -> true, e.getStatusCode() == 404 ? ErrorCode.ERR_FILE_NOT_FOUND : ErrorCode.ERR_FAILED, e.getMessage(), url);
            } catch (Exception e) {
                // Every other failure, a malformed URL included, becomes ERR_CONNECTION_REFUSED,
                // where CEF has its own code for each.
                Rinku.getClient().fireLoadError(this, () -> true, ErrorCode.ERR_CONNECTION_REFUSED, String.valueOf(e), url);
            } finally {
                loading = false;
            }
            return null;
        }, false);
    }

    private WebClient newWebClient() {
        WebClient client = new WebClient(BrowserVersion.CHROME);
        client.getOptions().setThrowExceptionOnScriptError(false);
        client.getOptions().setPrintContentOnFailingStatusCode(false);
        client.getOptions().setTimeout(5000);
        client.setCssErrorHandler(new org.htmlunit.SilentCssErrorHandler());
        client.setIncorrectnessListener((message, origin) -> { });
        // Uncaught errors reach the console as CEF reports them.
        client.setJavaScriptErrorListener(new SilentJavaScriptErrorListener() {
            @Override
            public void scriptException(HtmlPage page, ScriptException e) {
                console(LogSeverity.LOGSEVERITY_ERROR, "Uncaught " + e.getMessage());
            }
        });
        client.getWebConsole().setLogger(new WebConsole.Logger() {
            @Override public boolean isTraceEnabled() { return true; }
            @Override public void trace(Object message) { console(LogSeverity.LOGSEVERITY_VERBOSE, message); }
            @Override public boolean isDebugEnabled() { return true; }
            @Override public void debug(Object message) { console(LogSeverity.LOGSEVERITY_VERBOSE, message); }
            @Override public boolean isInfoEnabled() { return true; }
            @Override public void info(Object message) { console(LogSeverity.LOGSEVERITY_INFO, message); }
            @Override public boolean isWarnEnabled() { return true; }
            @Override public void warn(Object message) { console(LogSeverity.LOGSEVERITY_WARNING, message); }
            @Override public boolean isErrorEnabled() { return true; }
            @Override public void error(Object message) { console(LogSeverity.LOGSEVERITY_ERROR, message); }
        });
        return client;
    }

    /** A console line of the page, handed to the display handlers on the page's thread, as CEF does. */
    private void console(LogSeverity level, Object message) {
        // The source line is always 0, while CEF passes the line the message came from.
        Rinku.getClient().fireConsoleMessage(this, level, String.valueOf(message), getURL(), 0);
    }

    /** Runs the task on the page's thread; waits for its answer (null once closed) when {@code wait}. */
    private <T> T run(Callable<T> task, boolean wait) {
        try {
            java.util.concurrent.Future<T> done = thread.submit(() -> {
                try {
                    return task.call();
                } catch (RuntimeException e) {
                    console(LogSeverity.LOGSEVERITY_ERROR, "Uncaught " + e);
                    return null;
                }
            });
            return wait ? done.get(10, TimeUnit.SECONDS) : null;
        } catch (java.util.concurrent.RejectedExecutionException closedAlready) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private DomNode find(String selector) {
        try {
            return web != null && web.getCurrentWindow().getEnclosedPage() instanceof HtmlPage page ? page.querySelector(selector) : null;
        } catch (RuntimeException badSelector) {
            return null;
        }
    }

    /** Host: a click on the first element the CSS selector matches; false when none does. */
    public boolean click(String selector) {
        return Boolean.TRUE.equals(run(() -> {
            if (!(find(selector) instanceof HtmlElement element)) {
                return false;
            }
            element.click();
            return true;
        }, true));
    }

    /**
     * Host: typing into the first element the selector matches: a field's text is replaced and the field left (so it sends
     * its change), a list picks the option of that value or label. False when nothing matches.
     */
    public boolean type(String selector, String text) {
        return Boolean.TRUE.equals(run(() -> {
            DomNode node = find(selector);
            if (node instanceof HtmlSelect list) {
                for (HtmlOption option : list.getOptions()) {
                    if (option.getValueAttribute().equals(text) || option.getText().equals(text)) {
                        list.setSelectedAttribute(option, true);
                        return true;
                    }
                }
                return false;
            }
            if (!(node instanceof HtmlElement field)) {
                return false;
            }
            field.focus();
            if (field instanceof HtmlInput input) {
                input.setValue("");
            } else if (field instanceof HtmlTextArea area) {
                area.setText("");
            }
            field.type(text);
            field.blur();
            return true;
        }, true));
    }

    /** Host: the text of the first element the selector matches, or null. */
    public String text(String selector) {
        return run(() -> find(selector) instanceof DomNode node ? node.getTextContent() : null, true);
    }

    /** Host: the scripts run so far, in order. */
    public List<String> getScripts() { return List.copyOf(scripts); }

    /** Host: the input and view changes so far ("press x y button", "typed codepoint mods", "resize w h", "focus true", ...). */
    public List<String> getEvents() { return List.copyOf(events); }

    public boolean isClosed() { return closed; }

    public boolean isTransparent() { return transparent; }
}
