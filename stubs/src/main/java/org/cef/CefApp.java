// Stand-in for JCEF's CefApp.
package org.cef;

public class CefApp {
    public static class CefAppState {
    }
}
