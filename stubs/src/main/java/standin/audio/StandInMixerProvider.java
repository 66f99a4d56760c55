// Stand-in for the computer's sound devices as Java Sound lists them: one mixer whose microphone gives a tone or silence and whose speaker keeps what it is given.
package standin.audio;

import java.io.ByteArrayOutputStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** Registered in META-INF/services; its capture lines deliver 16-bit PCM in real time, its playback lines never block. */
public final class StandInMixerProvider extends MixerProvider {
    public static final Mixer.Info INFO = new Mixer.Info("Stand-in Audio", "standin", "Tone microphone and recording speaker", "1") {};
    /** Frequency of the microphone's tone in Hz; 0 gives silence. */
    public static volatile double toneHz = 440;
    private static final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private static final Mixer MIXER = new StandInMixer();

    /** Everything written to playback lines so far. */
    public static byte[] played() {
        synchronized (played) {
            return played.toByteArray();
        }
    }

    public static void clearPlayed() {
        synchronized (played) {
            played.reset();
        }
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("unknown mixer " + info);
        return MIXER;
    }

    /** Line plumbing both the mixer and its lines share. */
    private abstract static class BasicLine implements Line {
        volatile boolean open;

        @Override public void open() { open = true; }
        @Override public void close() { open = false; }
        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events reach them, unlike Java
         * Sound lines, which send a LineEvent for each.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
    }

    private static final class StandInMixer extends BasicLine implements Mixer {
        private static final AudioFormat FORMAT = new AudioFormat(48000f, 16, 1, true, false);
        /** Little-endian signed PCM at any rate, sample size and channel count. */
        private static final AudioFormat PCM = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
        private static final Line.Info SOURCE = new DataLine.Info(SourceDataLine.class, PCM);
        private static final Line.Info TARGET = new DataLine.Info(TargetDataLine.class, PCM);

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[]{SOURCE}; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[]{TARGET}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return info.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return info.matches(TARGET) ? getTargetLineInfo() : new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(SOURCE) || info.matches(TARGET); }
        @Override public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) {}
        @Override public void unsynchronize(Line[] lines) {}
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
            return new StandInLine(info.matches(TARGET) ? TARGET : SOURCE);
        }
    }

    private static final class StandInLine extends BasicLine implements TargetDataLine, SourceDataLine {
        private final Line.Info info;
        private AudioFormat format = StandInMixer.FORMAT;
        private int bufferSize = 4096;
        private volatile boolean running;
        private long startNanos;
        private long frames;

        StandInLine(Line.Info info) {
            this.info = info;
        }

        @Override
        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize;
            open();
        }

        @Override public void open(AudioFormat format) { open(format, 4096); }
        @Override public Line.Info getLineInfo() { return info; }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        /**
         * Returns at once; on a real source line drain blocks until the queued data has played.
         */
        @Override public void drain() {}
        @Override public void flush() {}
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return bufferSize; }
        /**
         * Always reports the whole buffer, whereas a real line reports how many bytes can be read
         * or written without blocking.
         */
        @Override public int available() { return bufferSize; }
        @Override public int getFramePosition() { return (int) frames; }
        @Override public long getLongFramePosition() { return frames; }
        @Override public long getMicrosecondPosition() { return (long) (frames * 1_000_000L / format.getSampleRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

        /** The tone (or silence) as 16-bit little-endian samples, delivered no faster than real time. */
        @Override
        public int read(byte[] data, int offset, int length) {
            // Samples are written as 16-bit mono whatever format the line was opened with, while a
            // real line delivers data in its opened format.
            if (startNanos == 0) startNanos = System.nanoTime();
            int count = length / 2;
            for (int i = 0; i < count; i++, frames++) {
                short sample = (short) (8000 * Math.sin(2 * Math.PI * toneHz * frames / format.getSampleRate()));
                data[offset + i * 2] = (byte) sample;
                data[offset + i * 2 + 1] = (byte) (sample >> 8);
            }
            long due = startNanos + (long) (frames * 1e9 / format.getSampleRate()) - System.nanoTime();
            if (due > 0) {
                try {
                    Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return count * 2;
        }

        /**
         * Never blocks and keeps every byte; a real SourceDataLine's write blocks until all the
         * data fits in its buffer.
         */
        @Override
        public int write(byte[] data, int offset, int length) {
            synchronized (played) {
                played.write(data, offset, length);
            }
            frames += length / format.getFrameSize();
            return length;
        }
    }
}
