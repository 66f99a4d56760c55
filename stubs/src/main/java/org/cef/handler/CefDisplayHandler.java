// Stand-in for JCEF's CefDisplayHandler: told about a page's console lines.
package org.cef.handler;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;

/**
 * Declares only the console callback; JCEF's handler also reports address, title, tooltip and
 * status changes.
 */
public interface CefDisplayHandler {
    /** True when the handler took the message. */
    boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line);
}
