// Stand-in for JCEF's CefClient.
package org.cef;

public class CefClient {
}
