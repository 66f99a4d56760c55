// Stand-in for JCEF's CefChannelLayout: audio channel layouts.
package org.cef.misc;

/**
 * Only three layouts; CEF's list also has surround layouts such as 5.1.
 */
public enum CefChannelLayout {
    CEF_CHANNEL_LAYOUT_NONE,
    CEF_CHANNEL_LAYOUT_MONO,
    CEF_CHANNEL_LAYOUT_STEREO
}
