package net.torrizo.uselessclient.modules;

import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import org.jspecify.annotations.Nullable;

/** Live microphone loop test: captures the selected device and reports its level in dBFS,
 *  optionally routing the filtered signal to the selected output (mic monitor). */
public final class MicTest
{
    /** Current level in dBFS, or -100 when silent. */
    public static volatile float level = -100.0f;
    /** Recent peak in dBFS, decaying by 0.6 dB per frame. */
    public static volatile float peak = -100.0f;
    public static volatile boolean monitorEnabled;
    /** Error message when the mic could not be opened; empty otherwise. */
    public static volatile String statusMessage = "";

    private static volatile @Nullable Thread testThread;
    private static volatile boolean running;

    private MicTest()
    {
    }

    /**
     * Does not check for a running test. A second call replaces testThread, and the older thread
     * leaves its loop at its next check.
     */
    public static void start(VoiceChatModule context)
    {
        running = true;
        Thread thread = new Thread(() -> captureLoop(context), "Useless-Mic-Test");
        thread.setDaemon(true);
        testThread = thread;
        thread.start();
    }

    /**
     * Waits for the capture thread, which notices at its next loop check, after the current read
     * returns, and closes its lines itself, so the devices are free once this returns.
     */
    public static void stop()
    {
        Thread thread = testThread;
        running = false;
        testThread = null;
        if (thread != null)
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException exception)
            {
                Thread.currentThread().interrupt();
            }
        }
        monitorEnabled = false;
        peak = -100.0f;
        level = -100.0f;
    }

    private static void captureLoop(VoiceChatModule context)
    {
        Thread thread = Thread.currentThread();
        TargetDataLine mic = null;
        SourceDataLine speaker = null;
        try
        {
            mic = AudioDevices.openCaptureLine(context.micDeviceSetting.getValue(), VoiceChat.AUDIO_FORMAT);
            // The internal buffer is 15360 bytes, four of the 3840-byte blocks read below.
            mic.open(VoiceChat.AUDIO_FORMAT, 15360);
            mic.start();
            statusMessage = "";
            byte[] buffer = new byte[3840];
            // The filter's previous input and output, carried from block to block.
            double[] filter = new double[2];
            // Ends on stop(), or when a newer start() has replaced testThread.
            while (testThread == thread && running)
            {
                int filled = 0;
                while (filled < buffer.length)
                {
                    int read = mic.read(buffer, filled, buffer.length - filled);
                    if (read <= 0)
                    {
                        break;
                    }
                    filled += read;
                }
                float db = filterBlock(buffer, filter, context.micVolume.getFloatValue() / 100.0f);
                level = db;
                peak = Math.max(db, peak - 0.6f);
                if (monitorEnabled)
                {
                    // The output line opens on the first monitored block and closes once
                    // monitoring is off, so it can reopen later.
                    if (speaker == null)
                    {
                        speaker = AudioDevices.openPlaybackLine(context.outputDeviceSetting.getValue(), VoiceChat.AUDIO_FORMAT);
                        // The playback buffer is 11520 bytes, three blocks.
                        speaker.open(VoiceChat.AUDIO_FORMAT, 11520);
                        speaker.start();
                    }
                    speaker.write(buffer, 0, buffer.length);
                }
                else if (speaker != null)
                {
                    speaker.close();
                    speaker = null;
                }
            }
        }
        catch (Exception exception)
        {
            // Any open or read failure ends the test; finally still closes whichever lines were
            // opened.
            statusMessage = "Microphone not available: " + exception.getMessage();
            level = -100.0f;
        }
        finally
        {
            if (mic != null)
            {
                mic.close();
            }
            if (speaker != null)
            {
                speaker.close();
            }
        }
    }

    /**
     * Applies the gain and the rumble filter to one 3840-byte block in place, then measures the RMS
     * level in dBFS. filter holds the previous input and output sample; VoiceChat filters with it too.
     */
    static float filterBlock(byte[] buffer, double[] filter, float gain)
    {
        // High-pass filter coefficient from its time constant and the sample period.
        double filterTau = 0.0018724110951987686;
        double filterDt = 2.0833333333333333e-05;
        // With these values alpha is about 0.989.
        double filterAlpha = filterTau / (filterTau + filterDt);
        double sumSquares = 0.0;
        for (int i = 0; i < 1920; i++)
        {
            // Mask the low byte so its sign bit does not spread; the shifted high byte
            // supplies the sign.
            short sample = (short) ((buffer[i * 2] & 0xFF) | (buffer[i * 2 + 1] << 8));
            double filtered = filterAlpha * (filter[1] + sample - filter[0]);
            filter[0] = sample;
            filter[1] = filtered;
            // Clamp to the 16-bit range so a gain above 100 does not wrap when the sample
            // is written back.
            int scaled = (int) Math.max(-32768, Math.min(32767, Math.round(filtered * gain)));
            sumSquares += (double) scaled * scaled;
            buffer[i * 2] = (byte) scaled;
            buffer[i * 2 + 1] = (byte) (scaled >> 8);
        }
        double rms = Math.sqrt(sumSquares / 1920.0);
        // Silence maps to -100 instead of log10(0). Example: an RMS of 3277 gives about
        // -20 dBFS, and 32768 gives 0.
        return (float) (rms > 0 ? 20.0 * Math.log10(rms / 32768.0) : -100.0);
    }
}
