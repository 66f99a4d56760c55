// Stand-in for JCEF's CefChannelLayout.
package org.cef.misc;

public class CefChannelLayout {
}
