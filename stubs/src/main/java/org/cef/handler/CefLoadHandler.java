// Stand-in for JCEF's CefLoadHandler: told when a page fails to load.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

/**
 * Declares only onLoadError; JCEF's interface also has loading-state, load-start and load-end
 * callbacks.
 */
public interface CefLoadHandler {
    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);

    enum ErrorCode { ERR_NONE, ERR_FAILED, ERR_ABORTED, ERR_FILE_NOT_FOUND, ERR_CONNECTION_REFUSED, ERR_INTERNET_DISCONNECTED }
}
