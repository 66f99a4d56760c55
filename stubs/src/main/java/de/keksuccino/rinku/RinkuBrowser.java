// Stand-in for Rinku's RinkuBrowser (a JCEF browser drawn into a texture): records the URLs it loads, the scripts it runs and the input it gets.
package de.keksuccino.rinku;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.class_2960;
import org.cef.browser.CefBrowser;

public class RinkuBrowser implements CefBrowser {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final boolean transparent;
    private final List<String> history = new ArrayList<>();
    private int historyIndex;
    private final List<String> scripts = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private boolean closed;

    public RinkuBrowser(String url, boolean transparent) {
        this.transparent = transparent;
        history.add(url);
    }

    @Override public int getIdentifier() { return id; }
    @Override public synchronized String getURL() { return history.get(historyIndex); }

    @Override
    public synchronized void loadURL(String url) {
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(url);
        historyIndex++;
    }

    @Override public synchronized void goBack() { historyIndex = Math.max(0, historyIndex - 1); }
    @Override public synchronized void goForward() { historyIndex = Math.min(history.size() - 1, historyIndex + 1); }
    @Override public void reload() { events.add("reload"); }
    @Override public boolean isLoading() { return false; }
    @Override public void executeJavaScript(String code, String url, int line) { scripts.add(code); }
    @Override public void setFocus(boolean enable) { events.add("focus " + enable); }
    @Override public void setWindowVisibility(boolean visible) { events.add("visible " + visible); }
    @Override public void setWindowlessFrameRate(int frameRate) { events.add("fps " + frameRate); }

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
    public void close() { closed = true; }

    /** Host: the scripts run so far, in order. */
    public List<String> getScripts() { return List.copyOf(scripts); }

    /** Host: the input and view changes so far ("press x y button", "typed codepoint mods", "resize w h", "focus true", ...). */
    public List<String> getEvents() { return List.copyOf(events); }

    public boolean isClosed() { return closed; }

    public boolean isTransparent() { return transparent; }
}
