// Stand-in for JCEF's CefDisplayHandlerAdapter.
package org.cef.handler;

public class CefDisplayHandlerAdapter {
}
