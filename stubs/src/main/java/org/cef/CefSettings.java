// Stand-in for JCEF's CefSettings.
package org.cef;

public class CefSettings {
    public static class LogSeverity {
    }
}
