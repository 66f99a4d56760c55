// Stand-in for JCEF's CefLoadHandler.
package org.cef.handler;

public class CefLoadHandler {
    public static class ErrorCode {
    }
}
