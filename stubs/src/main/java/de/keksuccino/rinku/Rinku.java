// Stand-in for the Rinku browser mod's entry class: installed only when a run sets -Drinku.present=true; browsers are kept for tests.
package de.keksuccino.rinku;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.cef.CefClient;

public final class Rinku {
    private static final CefClient CLIENT = new CefClient();
    private static final List<RinkuBrowser> BROWSERS = new CopyOnWriteArrayList<>();

    private Rinku() {}

    public static boolean isInitialized() {
        return Boolean.getBoolean("rinku.present");
    }

    public static CefClient getClient() {
        return CLIENT;
    }

    public static RinkuBrowser createBrowser(String url, boolean transparent) {
        RinkuBrowser browser = new RinkuBrowser(url, transparent);
        BROWSERS.add(browser);
        return browser;
    }

    /** Host: every browser created so far, oldest first. */
    public static List<RinkuBrowser> getBrowsers() {
        return List.copyOf(BROWSERS);
    }
}
