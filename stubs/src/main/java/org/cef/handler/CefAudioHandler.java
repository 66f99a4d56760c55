// Stand-in for JCEF's CefAudioHandler.
package org.cef.handler;

public class CefAudioHandler {
}
