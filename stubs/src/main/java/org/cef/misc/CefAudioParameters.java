// Stand-in for JCEF's CefAudioParameters.
package org.cef.misc;

public class CefAudioParameters {
}
