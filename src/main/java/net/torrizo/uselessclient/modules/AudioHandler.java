/*
 * Receives decoded browser audio through CEF's audio callbacks and plays it on the default Java
 * sound output. register adds the single INSTANCE to the Rinku client. A stream-start callback
 * opens one SourceDataLine per browser identifier, each packet callback converts float samples to
 * 16-bit PCM and writes them to that line, and stop or error callbacks close it. Packet arrival
 * times are kept per browser so isActive can tell whether a browser is producing sound. With the
 * uselessclient.voiceTest system property set, no output is opened and packets only feed logged
 * statistics.
 */
package net.torrizo.uselessclient.modules;

import de.keksuccino.rinku.Rinku;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.torrizo.uselessclient.UselessClient;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefAudioHandler;
import org.cef.misc.CefAudioParameters;
import org.cef.misc.CefChannelLayout;
import org.cef.misc.DataPointer;

/**
 * Plays audio decoded by the embedded CEF browser on the default sound device.
 */
public final class AudioHandler implements CefAudioHandler {

    public static final AudioHandler INSTANCE = new AudioHandler();

    private static final boolean VOICE_TEST = Boolean.getBoolean("uselessclient.voiceTest");

    /**
     * buffers is a one-slot array so the packet callback can swap in a larger conversion buffer
     * while the record itself stays immutable.
     */
    record Stream(SourceDataLine line, int channelCount, byte[][] buffers) {}
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();

    // Epoch millis of the latest audio packet per browser.
    private static final Map<Integer, Long> lastPacketTimes = new ConcurrentHashMap<>();

    /**
     * Unknown identifiers report false; entries are never removed, so a closed browser simply ages
     * out.
     */
    public static boolean isActive(int sourceId, long withinMillis) {
        Long last = lastPacketTimes.get(sourceId);
        return last != null && System.currentTimeMillis() - last < withinMillis;
    }
    private final Map<Integer, Integer> channelLayouts = new ConcurrentHashMap<>();

    private long frameCount;
    private float peak;

    private static boolean registered;

    private AudioHandler() {
    }

    /**
     * The flag is set only after a successful add, so a call made before Rinku is initialized does
     * nothing and a later call retries.
     */
    public static void register() {
        if (!registered && Rinku.isInitialized()) {
            Rinku.getClient().addAudioHandler(INSTANCE);
            registered = true;
        }
    }

    /**
     * The Spotify module's volume percentage (0.8 if that module is missing) times the game's
     * option for the field_15250 sound category; 50 and 0.6 give 0.3. It is read on every packet,
     * so changes apply at once.
     */
    private static float getVolume() {
        class_310 client = class_310.method_1551();
        SpotifyModule spotifyModule = ModuleManager.getModule(SpotifyModule.class);
        return (spotifyModule == null ? 0.8f : spotifyModule.volume.getFloatValue() / 100f) * client.field_1690.method_1630(class_3419.field_15250);
    }

    @Override
    public boolean getAudioParameters(CefBrowser cefBrowser, CefAudioParameters cefAudioParameters) {
        cefAudioParameters.setChannelLayout(CefChannelLayout.CEF_CHANNEL_LAYOUT_STEREO);
        return true;
    }

    @Override
    public void onAudioStreamStarted(CefBrowser cefBrowser, CefAudioParameters cefAudioParameters, int channels) {
        // Closes any line still open for this browser before a new one replaces it in the map.
        this.onAudioStreamStopped(cefBrowser);
        if (VOICE_TEST) {
            this.channelLayouts.put(cefBrowser.getIdentifier(), channels);
            UselessClient.LOGGER.info("Browser audio started: {} Hz, {} channels", cefAudioParameters.getSampleRate(), channels);
            return;
        }
        try {
            // 16-bit signed little-endian stereo output.
            AudioFormat format = new AudioFormat(cefAudioParameters.getSampleRate(), 16, 2, true, false);
            SourceDataLine line = AudioSystem.getSourceDataLine(format);
            // Four bytes per stereo frame, so the line buffers sampleRate / 7 frames; at 48000 Hz
            // this is 6857 * 4 = 27428 bytes.
            line.open(format, cefAudioParameters.getSampleRate() / 7 * 4);
            line.start();
            // channels is clamped to at least 1 so the right-plane index below never goes
            // negative.
            this.streams.put(cefBrowser.getIdentifier(), new Stream(line, Math.max(1, channels), new byte[1][]));
        } catch (Exception e) {
            UselessClient.LOGGER.warn("Browser audio: could not open sound output", e);
        }
    }

    @Override
    public void onAudioStreamPacket(CefBrowser cefBrowser, DataPointer dataPointer, int frames, long pts) {
        // Recorded before any other check, so isActive sees activity even in test mode or when no
        // line could be opened.
        lastPacketTimes.put(cefBrowser.getIdentifier(), System.currentTimeMillis());
        if (VOICE_TEST) {
            int channels = this.channelLayouts.getOrDefault(cefBrowser.getIdentifier(), 2);
            for (int frame = 0; frame < frames; frame++) {
                this.peak = Math.max(this.peak, Math.abs(dataPointer.getData(0).getFloat(frame)));
            }
            this.frameCount += frames;
            // True in the packet that crosses a multiple of 48000 frames: going from 47900 to
            // 48380 with 480 frames leaves 380, below 480, so it logs. peak is never reset.
            if (this.frameCount % 48000 < frames) {
                UselessClient.LOGGER.info("Browser audio: {} frames so far, peak {}, channels {}", this.frameCount, this.peak, channels);
            }
            return;
        }
        var stream = this.streams.get(cefBrowser.getIdentifier());
        if (stream == null) return;
        var bytes = stream.buffers[0];
        // The buffer only grows; a smaller packet reuses the larger array and writes just its
        // first 4 * frames bytes.
        if (bytes == null || bytes.length < 4*frames) stream.buffers[0] = bytes = new byte[4*frames];

        float volume = getVolume();
        DataPointer left = dataPointer.getData(0);
        // With mono input channelCount is 1, so both sides read plane 0.
        DataPointer right = dataPointer.getData(Math.min(1, stream.channelCount - 1));
        for (int frameIndex = 0; frameIndex < frames; frameIndex++) {
            // Scaled by volume, clamped to [-1, 1] and mapped to 16 bits: 0.5 at full volume
            // becomes round(16383.5) = 16384.
            int l = Math.round(Math.max(-1,Math.min(1, left.getFloat(frameIndex)*volume)) * Short.MAX_VALUE);
            int r = Math.round(Math.max(-1,Math.min(1, right.getFloat(frameIndex)*volume)) * Short.MAX_VALUE);
            int base = frameIndex*4;
            // Low byte first, then high, left before right: 16384 (0x4000) is stored as 0x00,
            // 0x40.
            bytes[base] = (byte)l;
            bytes[base+1] = (byte)(l>>8);
            bytes[base+2] = (byte)r;
            bytes[base+3] = (byte)(r>>8);
        }
        // SourceDataLine.write blocks until all bytes fit in the line buffer, so this callback is
        // paced by playback.
        stream.line.write(bytes, 0, 4*frames);
    }

    @Override
    public void onAudioStreamStopped(CefBrowser cefBrowser) {
        var stream = this.streams.remove(cefBrowser.getIdentifier());
        if (stream != null) {
            stream.line.stop();
            stream.line.flush();
            stream.line.close();
        }
    }

    @Override
    public void onAudioStreamError(CefBrowser cefBrowser, String s) {
        UselessClient.LOGGER.warn("Browser audio error: {}", s);
        this.onAudioStreamStopped(cefBrowser);
    }

}
