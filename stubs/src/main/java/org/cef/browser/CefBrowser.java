// Stand-in for JCEF's CefBrowser: the browser calls the code makes (Rinku's browser implements it).
package org.cef.browser;

public interface CefBrowser {
    int getIdentifier();

    String getURL();

    void loadURL(String url);

    void executeJavaScript(String code, String url, int line);

    void goBack();

    void goForward();

    void reload();

    boolean isLoading();

    void setFocus(boolean enable);

    void setWindowVisibility(boolean visible);

    void setWindowlessFrameRate(int frameRate);
}
