// Stand-in for JCEF's CefAudioHandler: receives the audio a page plays.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.misc.CefAudioParameters;
import org.cef.misc.DataPointer;

public interface CefAudioHandler {
    boolean getAudioParameters(CefBrowser browser, CefAudioParameters params);

    void onAudioStreamStarted(CefBrowser browser, CefAudioParameters params, int channels);

    void onAudioStreamPacket(CefBrowser browser, DataPointer data, int frames, long pts);

    void onAudioStreamStopped(CefBrowser browser);

    void onAudioStreamError(CefBrowser browser, String text);
}
