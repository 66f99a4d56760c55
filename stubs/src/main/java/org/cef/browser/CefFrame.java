// Stand-in for JCEF's CefFrame: a frame of a page.
package org.cef.browser;

public interface CefFrame {
    boolean isMain();
}
