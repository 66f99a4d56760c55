// Stand-in for JCEF's CefAudioParameters: the sample rate and channel layout of a page's audio.
package org.cef.misc;

public class CefAudioParameters {
    private final int sampleRate;
    private CefChannelLayout channelLayout = CefChannelLayout.CEF_CHANNEL_LAYOUT_STEREO;

    public CefAudioParameters(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() { return sampleRate; }

    public CefChannelLayout getChannelLayout() { return channelLayout; }

    public void setChannelLayout(CefChannelLayout channelLayout) { this.channelLayout = channelLayout; }
}
