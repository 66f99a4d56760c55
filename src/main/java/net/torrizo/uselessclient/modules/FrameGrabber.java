/*
 * Scales a render target down into an RGBA buffer inside a callback and keeps it for a single
 * hand-off. captureFrom marks a capture pending and passes a callback to class_318.method_1663.
 * The callback samples the image, then stores the buffer and sets ready under this object's lock.
 * readFrame takes the buffer under the same lock and gives ownership to the caller. close frees a
 * waiting buffer, and a capture that ends after close frees its own.
 */
package net.torrizo.uselessclient.modules;

import java.nio.ByteBuffer;

import net.minecraft.class_276;
import net.minecraft.class_318;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * Reads back the game image scaled down, for Rewind clips and screen streams. One capture is in
 * flight at a time; the finished frame is handed out once by {@link #readFrame()}.
 */
public final class FrameGrabber {
    /** Size of the frame {@link #readFrame()} returns. */
    public volatile int width, height;
    /** True while a finished frame waits to be read. */
    public volatile boolean ready;
    private @Nullable ByteBuffer finished;
    private volatile boolean pending;
    private volatile boolean closed;

    /** Starts reading the target, scaled to w x h; ignored while a capture is still running. */
    public void captureFrom(class_276 target, int w, int h) {
        // A request while another capture runs is dropped, not queued.
        if (pending || closed) return;
        pending = true;
        try {
            class_318.method_1663(target, image -> {
                try (image) {
                    int sw = image.method_4307(), sh = image.method_4323();
                    ByteBuffer rgba = MemoryUtil.memAlloc(w * h * 4);
                    // Nearest sample at each target pixel's centre; the image's top row comes first.
                    for (int y = 0; y < h; y++) {
                        // Example: sh 1080 and h 270 give source row 2 for y 0 and row 6 for y 1;
                        // min keeps the last row in range.
                        int sy = Math.min(sh - 1, (int) ((y + 0.5) * sh / h));
                        for (int x = 0; x < w; x++) {
                            int argb = image.method_61940(Math.min(sw - 1, (int) ((x + 0.5) * sw / w)), sy);
                            // Turns ARGB into R, G, B, A bytes: 0x80FF0000 gives FF, 00, 00, 80.
                            rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
                        }
                    }
                    rgba.flip();
                    synchronized (this) {
                        if (closed) {
                            MemoryUtil.memFree(rgba);
                            return;
                        }
                        // An older frame nobody read is freed, so only the newest one waits.
                        if (finished != null) MemoryUtil.memFree(finished);
                        finished = rgba;
                        width = w;
                        height = h;
                        ready = true;
                    }
                } finally {
                    // Cleared in finally so that a failure while scaling still allows the next
                    // capture.
                    pending = false;
                }
            });
        } catch (RuntimeException e) {
            // The callback's finally may never run if the hand-off itself throws, so pending is
            // cleared here.
            pending = false;
            throw e;
        }
    }

    /** The finished frame as RGBA bytes (w*h*4, top row first), once; null while none is ready. The caller frees it. */
    public synchronized @Nullable ByteBuffer readFrame() {
        // Clearing finished means neither close nor a later capture will free the buffer the
        // caller now owns.
        ByteBuffer frame = finished;
        finished = null;
        ready = false;
        return frame;
    }

    public synchronized void close() {
        closed = true;
        ready = false;
        if (finished != null) MemoryUtil.memFree(finished);
        finished = null;
    }
}
