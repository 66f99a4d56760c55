// Stand-in for JCEF's CefFrame.
package org.cef.browser;

public class CefFrame {
}
