// Stand-in for JCEF's CefLoadHandlerAdapter.
package org.cef.handler;

public class CefLoadHandlerAdapter {
}
