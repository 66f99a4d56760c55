/*
 * Keeps a rolling buffer of the last seconds of gameplay as JPEG frames and writes them out as an
 * MJPG AVI when the save key is pressed. On each rendered frame, updateCapture first calls
 * submitFrame, which takes the pixels the grabber finished reading and hands them to a single
 * background thread that encodes a JPEG and appends it to the deque. It then calls captureFrame,
 * which starts the next read once one is due. The frames deque is shared between the render thread
 * and the encoder thread and is guarded by synchronizing on it; width, height and fps are changed
 * under the same lock. writeClip copies the deque and writes the file on that same encoder thread,
 * so a save waits behind any encodes already queued.
 */
package net.torrizo.uselessclient.modules;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_2558;
import net.minecraft.class_2561;

import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

public class RewindModule extends Module {

    private static final Path clipsDir = FabricLoader.getInstance().getGameDir().resolve("screenshots/clips");

    private final MouseBindSetting saveKey = addIntSetting("save_key", "Save Clip", 297);
    private final SliderSetting clipLength = addDoubleSetting("length", "Clip Length", 30.0, 5.0, 60.0, 5.0, " s");
    private final ChoiceSetting fpsSetting = addModeSetting("fps", "Clip FPS", "30", "15", "30");
    /**
     * captureFrame splits these values at "x" and parses both halves, so any new choice must keep
     * the WIDTHxHEIGHT form.
     */
    private final ChoiceSetting resolutionSetting = addModeSetting("resolution", "Resolution", "640x360",
            "480x270", "640x360", "960x540");
    /**
     * captureFrame divides this by 100 before it reaches ImageIO, so the default 75 becomes a
     * compression quality of 0.75.
     */
    private final SliderSetting qualitySetting = addDoubleSetting("quality", "JPEG Quality", 75.0, 40.0, 95.0, 5.0, "%");

    // Ring buffer of finished frames (JPEG bytes), access synchronized on frames
    private final ArrayDeque<byte[]> frames = new ArrayDeque<>();
    /**
     * A single thread runs encodes and clip writes one at a time, in the order they were
     * submitted. It is a daemon, so it does not keep the JVM alive on exit.
     */
    private final ExecutorService encoder = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Useless Rewind");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    });

    // Capture state, changed on the render thread (captureFrame / submitFrame / updateCapture)
    private long nextFrameTime;
    private boolean grabbing; // exactly one capture pass in flight at a time
    /**
     * Counts encode tasks that are queued or running. captureFrame stops requesting frames while
     * more than 3 are pending, so a slow encoder drops frames instead of piling up pixel buffers.
     */
    private final AtomicInteger pendingWrites = new AtomicInteger();
    @Nullable private FrameGrabber grabber;
    /**
     * submitFrame copies these into locals before queuing the encode, so the next captureFrame can
     * overwrite them safely.
     */
    private int repeatFrames;     // repeat count and JPEG quality
    private float jpegQuality;    // for the capture in flight
    /**
     * The encoder compares each finished frame against these fields, so frames from older settings
     * are discarded.
     */
    private int width;            // resolution the current buffer was filled with
    private int height;
    private int fps;

    public RewindModule() {
        super("rewind", "Rewind", "Save the last seconds as a video clip with one key",
                () -> class_1802.field_38747, Category.UTILITY);
    }

    @Override
    protected void onDisable() {
        // The grabber is not closed here; updateCapture closes it on the first render frame after
        // the module stops being active.
        synchronized (frames) {
            frames.clear();
        }
    }

    @Override
    public void onTick() {
        if (saveKey.consumeClick()) writeClip();
    }

    /**
     * Called once per rendered frame: while the module is active and a world is loaded, it
     * submits the frame read last time and requests the next capture; otherwise it closes
     * the grabber.
     */
    public static void updateCapture() {
        RewindModule module = ModuleManager.getModule(RewindModule.class);
        if (module != null && module.isActive() && client.field_1687 != null) {
            // Submitting before capturing takes the previous read off the grabber before
            // captureFrom reuses it for a new request.
            module.submitFrame();
            module.captureFrame();
        } else if (module != null && module.grabber != null) {
            // Resetting grabbing lets a later activation start with a fresh grabber and no request
            // in flight.
            module.grabber.close();
            module.grabber = null;
            module.grabbing = false;
        }
    }

    /** Submits whatever frame the grabber finished reading last render frame. */
    private void submitFrame() {
        if (grabber == null) return;
        ByteBuffer rgba = grabber.readFrame();
        // grabbing stays true in this case, so captureFrame issues no new request until this read
        // completes.
        if (rgba == null) return; // not ready yet
        grabbing = false;
        int frameWidth = grabber.width;
        int frameHeight = grabber.height;
        // The lambda runs later on the encoder thread, while the render thread may change these
        // fields, so it uses the values copied here.
        int repeats = repeatFrames;
        float quality = jpegQuality;
        int frameFps = fps;
        // The count is raised before execute and lowered in finally, so it covers both queued and
        // running work.
        pendingWrites.incrementAndGet();
        encoder.execute(() -> {
            try {
                byte[] jpeg = encodeJpeg(toBufferedImage(rgba, frameWidth, frameHeight), quality);
                synchronized (frames) {
                    // Frames captured before a resolution or fps change are dropped.
                    if (frameWidth != width || frameHeight != height || frameFps != fps) return;
                    // A lagging client cannot play catch-up at full speed - duplicating the
                    // previous frame keeps the clip in real time instead of running short
                    for (int i = 0; i < repeats && !frames.isEmpty(); i++) {
                        // Each repeat copies the newest frame already buffered; when the buffer is
                        // empty the repeats are skipped. With repeats = 2, the old last frame
                        // fills two more slots and then the new JPEG is added.
                        frames.addLast(frames.peekLast());
                    }
                    frames.addLast(jpeg);
                    // Trims the oldest frames after appending. A 30 s clip at 30 fps keeps at most
                    // 900 frames.
                    int maxFrames = (int) (clipLength.getValue() * fps);
                    while (frames.size() > maxFrames) frames.removeFirst();
                }
            } catch (IOException ignored) {
            } finally {
                // The buffer returned by readFrame belongs to this task and is freed here even
                // when encoding throws.
                MemoryUtil.memFree(rgba);
                pendingWrites.decrementAndGet();
            }
        });
    }

    /** Issues a capture request when the next frame is due, otherwise does nothing. */
    private void captureFrame() {
        long now = System.nanoTime();
        int frameFps = Integer.parseInt(fpsSetting.getValue());
        long frameInterval = 1_000_000_000L / frameFps;
        // At most one read is in flight at a time, and nothing is requested before its scheduled
        // time.
        if (now < nextFrameTime || grabbing || pendingWrites.get() > 3) return;

        // At 30 fps the interval is 33,333,333 ns. Falling more than 6 intervals (about 200 ms)
        // behind restarts the schedule from now instead of filling the gap with repeats.
        if (nextFrameTime == 0 || now - nextFrameTime > frameInterval * 6) nextFrameTime = now; // (re)start
        // Example: being 100 ms late at 30 fps gives 100,000,000 / 33,333,333 = 3 repeats, and
        // nextFrameTime then moves 4 intervals ahead.
        int repeats = (int) Math.min(5, (now - nextFrameTime) / frameInterval);
        nextFrameTime += frameInterval * (1 + repeats);

        String[] parts = resolutionSetting.getValue().split("x");
        int frameWidth = Integer.parseInt(parts[0]);
        int frameHeight = Integer.parseInt(parts[1]);
        if (frameWidth != width || frameHeight != height || frameFps != fps) {
            synchronized (frames) {
                // This happens under the lock together with the new dimensions, so the size check
                // in the encoder drops any frame that was already in flight.
                frames.clear(); // mixed sizes or fps would break the AVI
                width = frameWidth;
                height = frameHeight;
                fps = frameFps;
            }
        }

        float quality = qualitySetting.getFloatValue() / 100f;
        if (grabber == null) grabber = new FrameGrabber();
        // The read only starts here; submitFrame picks up the pixels on a later render frame.
        grabber.captureFrom(client.method_1522(), frameWidth, frameHeight);
        grabbing = true;
        repeatFrames = repeats;
        jpegQuality = quality;
    }

    private static BufferedImage toBufferedImage(ByteBuffer rgba, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        // Each pixel is read as a big-endian int, so the bytes R, G, B, A become 0xRRGGBBAA. The
        // unsigned shift by 8 then gives 0x00RRGGBB for TYPE_INT_RGB. Math.min guards against a
        // short buffer, and any pixels left over stay black.
        IntBuffer ints = rgba.duplicate().order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        ints.get(pixels, 0, Math.min(pixels.length, ints.remaining()));
        for (int i = 0; i < pixels.length; i++) pixels[i] >>>= 8; // RGBA -> 0RGB
        return image;
    }

    private static byte[] encodeJpeg(BufferedImage image, float quality) throws IOException {
        // A new writer is taken for each frame and disposed in finally, so no writer is shared
        // between calls.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream(48 * 1024);
        try (MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out)) {
            writer.setOutput(stream);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    public void saveClip() {
        writeClip();
    }

    private void writeClip() {
        List<byte[]> snapshot;
        synchronized (frames) {
            // Copying under the lock lets the slow file write run without blocking the encoder
            // from appending new frames.
            snapshot = new ArrayList<>(frames);
        }
        if (!isActive() || snapshot.isEmpty()) {
            sendMessage("§cNothing recorded yet. Enable the Rewind mod first.");
            return;
        }
        // Copied on the calling thread, so the AVI header uses the settings in effect when the
        // save was requested.
        int frameWidth = width;
        int frameHeight = height;
        int frameFps = fps;
        Path out = clipsDir.resolve("clip-" + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss")) + ".avi");
        // Written to a .part file first and renamed once complete
        Path part = out.resolveSibling(out.getFileName() + ".part");
        // Queued behind any pending encodes; the snapshot is fixed, so frames encoded later are
        // not in this clip.
        encoder.execute(() -> {
            try {
                Files.createDirectories(clipsDir);
                try (OutputStream output = Files.newOutputStream(part)) {
                    writeAvi(output, snapshot, frameWidth, frameHeight, frameFps);
                }
                try {
                    Files.move(part, out, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(part, out, StandardCopyOption.REPLACE_EXISTING);
                }
                // Chat is updated through client.execute because this code runs on the encoder
                // thread. The duration uses integer division, so 899 frames at 30 fps reports 29
                // s.
                client.execute(() -> client.field_1705.method_1743().method_1812(
                        class_2561.method_43470("§bUseless§f: Clip saved (" + snapshot.size() / frameFps + " s) ")
                                .method_10852(class_2561.method_43470("§b[Open]").method_27694(style ->
                                        style.method_10958(new class_2558.class_10607(out.toFile()))))
                                .method_10852(class_2561.method_43470(" §7[Folder]").method_27694(style ->
                                        style.method_10958(new class_2558.class_10607(clipsDir.toFile()))))));
            } catch (IOException e) {
                client.execute(() -> sendMessage("§cCould not save the clip: " + e.getMessage()));
            } finally {
                try {
                    Files.deleteIfExists(part); // only leftover when the writing itself failed
                } catch (IOException ignored) {
                }
            }
        });
    }

    private void sendMessage(String message) {
        client.field_1705.method_1743().method_1812(class_2561.method_43470("§bUseless§f: " + message));
    }

    // --- Minimal AVI writer: MJPG video in a RIFF structure ---

    static void writeAvi(OutputStream stream, List<byte[]> frames, int width, int height, int fps) throws IOException {
        // Every chunk size is computed before anything is written, because RIFF headers state
        // their sizes ahead of the data.
        int frameCount = frames.size();
        int moviSize = 4; // "movi" fourcc, then padded "00dc" chunks (8 bytes header each)
        int maxFrame = 0;
        for (byte[] frame : frames) {
            // Chunks are padded to an even length: a 1001-byte frame takes 8 + 1001 + 1 = 1010
            // bytes.
            moviSize += 8 + frame.length + (frame.length & 1);
            maxFrame = Math.max(maxFrame, frame.length);
        }
        // 4 + 64 + 124 = 192. The strl LIST content is "strl" (4) + strh (8 + 56) + strf (8 + 40)
        // = 116.
        int hdrlSize = 4 + (8 + 56) + (8 + 116); // "hdrl" + avih + strl LIST
        // Each idx1 entry is 16 bytes: fourcc, flags, offset and size.
        int idxSize = 16 * frameCount;
        // The RIFF size excludes the 8-byte RIFF header itself.
        int riffSize = 4 + (8 + hdrlSize) + (8 + moviSize) + (8 + idxSize); // "AVI " + LISTs + idx1

        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream, 64 * 1024));
        fourcc(out, "RIFF"); intLE(out, riffSize); fourcc(out, "AVI ");

        fourcc(out, "LIST"); intLE(out, hdrlSize); fourcc(out, "hdrl");
        fourcc(out, "avih"); intLE(out, 56);
        // 30 fps gives 33333 µs per frame, and 15 fps gives 66666.
        intLE(out, 1_000_000 / fps);   // microseconds per frame
        intLE(out, maxFrame * fps);    // rough bytes/second
        intLE(out, 0);
        intLE(out, 16);                // AVIF_HASINDEX
        intLE(out, frameCount);
        intLE(out, 0);
        intLE(out, 1);                 // one stream
        intLE(out, maxFrame);
        intLE(out, width); intLE(out, height);
        // These four reserved values complete the 14 ints of the 56-byte avih.
        for (int i = 0; i < 4; i++) intLE(out, 0);

        fourcc(out, "LIST"); intLE(out, 116); fourcc(out, "strl");
        fourcc(out, "strh"); intLE(out, 56);
        fourcc(out, "vids");
        fourcc(out, "MJPG");
        intLE(out, 0); short16(out, 0); short16(out, 0); intLE(out, 0); // flags, priority, language, initial frames
        intLE(out, 1); intLE(out, fps);                                 // scale, rate -> fps frames per second
        intLE(out, 0);                 // start
        intLE(out, frameCount);
        intLE(out, maxFrame);          // suggested buffer size
        intLE(out, -1);                // quality: default
        intLE(out, 0);                 // sample size: variable (JPEG frames)
        // The frame rectangle as left, top, right and bottom, which ends the 56-byte strh.
        short16(out, 0); short16(out, 0); short16(out, width); short16(out, height);

        fourcc(out, "strf"); intLE(out, 40);
        intLE(out, 40);                // BITMAPINFOHEADER size
        intLE(out, width); intLE(out, height);
        short16(out, 1);               // planes
        short16(out, 24);              // bits per pixel
        fourcc(out, "MJPG");
        // An uncompressed 24-bit size, for example 640 × 360 × 3 = 691200.
        intLE(out, width * height * 3); // image size
        intLE(out, 0); intLE(out, 0); intLE(out, 0); intLE(out, 0); // target size / colors: unused

        fourcc(out, "LIST"); intLE(out, moviSize); fourcc(out, "movi");
        for (byte[] frame : frames) {
            fourcc(out, "00dc");
            intLE(out, frame.length);
            out.write(frame);
            if ((frame.length & 1) == 1) out.write(0);
        }

        fourcc(out, "idx1"); intLE(out, idxSize);
        // The offset advances by the same padded chunk size that was summed into moviSize, so the
        // index matches the layout of the movi list.
        int offset = 4; // offsets in idx1 are relative to the "movi" fourcc
        for (byte[] frame : frames) {
            fourcc(out, "00dc");
            intLE(out, 16);            // AVIIF_KEYFRAME - every frame is a keyframe for MJPG
            intLE(out, offset);
            intLE(out, frame.length);
            offset += 8 + frame.length + (frame.length & 1);
        }
        // The stream is only flushed; writeClip closes it through try-with-resources.
        out.flush();
    }

    private static void fourcc(DataOutputStream out, String fourcc) throws IOException {
        out.writeBytes(fourcc);
    }

    private static void intLE(DataOutputStream out, int value) throws IOException {
        // DataOutputStream writes big-endian, so reversing the bytes gives the little-endian order
        // RIFF needs: 56 is written as 38 00 00 00.
        out.writeInt(Integer.reverseBytes(value));
    }

    private static void short16(DataOutputStream out, int value) throws IOException {
        out.writeShort(Short.reverseBytes((short) value));
    }
}
