// Stand-in for JCEF's CefClient (as Rinku hands it out): keeps the handlers; host calls play what a page would send them.
package org.cef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefAudioHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.misc.CefAudioParameters;
import org.cef.misc.DataPointer;

public class CefClient {
    private final List<CefDisplayHandler> displayHandlers = new CopyOnWriteArrayList<>();
    private final List<CefLoadHandler> loadHandlers = new CopyOnWriteArrayList<>();
    private final List<CefAudioHandler> audioHandlers = new CopyOnWriteArrayList<>();

    /**
     * Keeps every handler added, in order; JCEF's own client holds only one handler of each kind.
     */
    public CefClient addDisplayHandler(CefDisplayHandler handler) {
        displayHandlers.add(handler);
        return this;
    }

    public CefClient addLoadHandler(CefLoadHandler handler) {
        loadHandlers.add(handler);
        return this;
    }

    public CefClient addAudioHandler(CefAudioHandler handler) {
        audioHandlers.add(handler);
        return this;
    }

    /** Host: a page's console line, handed to the display handlers in order until one takes it. */
    public boolean fireConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line) {
        for (CefDisplayHandler handler : displayHandlers) {
            if (handler.onConsoleMessage(browser, level, message, source, line)) {
                return true;
            }
        }
        return false;
    }

    /** Host: a page that failed to load. */
    public void fireLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl) {
        for (CefLoadHandler handler : loadHandlers) {
            handler.onLoadError(browser, frame, errorCode, errorText, failedUrl);
        }
    }

    /** Host: a page plays one packet of planar float audio (one array per channel), start to stop. */
    public void fireAudio(CefBrowser browser, float[][] channels, int sampleRate) {
        for (CefAudioHandler handler : audioHandlers) {
            CefAudioParameters parameters = new CefAudioParameters(sampleRate);
            if (!handler.getAudioParameters(browser, parameters)) {
                continue;
            }
            handler.onAudioStreamStarted(browser, parameters, channels.length);
            handler.onAudioStreamPacket(browser, new DataPointer(channels), channels[0].length, 0L);
            handler.onAudioStreamStopped(browser);
        }
    }
}
