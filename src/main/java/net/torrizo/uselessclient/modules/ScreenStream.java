/*
 * Shares the game's render target with party members as JPEG frames and shows a chosen member's
 * frames in a texture. On the sending side, captureFrame lazily creates a FrameGrabber and
 * collects each finished readback. It hands the readback to a single encode thread, which prefixes
 * a 7-byte header, writes the JPEG and passes it to NetworkSync.sendFrame. On the viewing side,
 * onFrameReceived keeps only the newest payload in pendingFrame, a single decode thread turns it
 * into a class_1011 in pendingImage, and getTextureId uploads that image on the client thread. The
 * threads coordinate only through the atomics and volatile fields; texture changes are always
 * routed to the client thread with execute.
 */
package net.torrizo.uselessclient.modules;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.torrizo.uselessclient.UselessClient;

import org.lwjgl.stb.STBIWriteCallback;
import org.lwjgl.stb.STBImage;
import org.lwjgl.stb.STBImageWrite;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Streams the game's render target as JPEG frames to party viewers.
 * Viewers decode frames into a dynamic texture.
 */
public final class ScreenStream
{
    // Frame kind byte written at the start of each encoded frame.
    static final byte FRAME_JPEG = 2;

    /**
     * Single id under which the viewer texture is registered; releaseTexture unregisters it.
     */
    private static final class_2960 streamTextureId =
            class_2960.method_60655("uselessclient", "stream_view");

    // Enables periodic stream statistics logging (JVM property).
    private static final boolean voiceTestLogging = Boolean.getBoolean("uselessclient.voiceTest");

    // --- Broadcaster side ---
    public static volatile boolean streaming;

    // --- Viewer side ---
    public static volatile UUID targetUuid;
    /**
     * Counts and sizes below are statistics written by the encode, network and client threads and
     * only read elsewhere.
     */
    public static volatile long framesSent;
    public static volatile long framesReceived;
    public static volatile int lastFrameSize;
    public static volatile int textureWidth;
    public static volatile int textureHeight;
    public static volatile long lastFrameTime;
    public static volatile float fps;

    /**
     * Each executor has one thread, so frames are encoded one at a time, and the shared JPEG
     * callback and buffer are never used by two encodes at once.
     */
    private static final ExecutorService encodeExecutor =
            Executors.newSingleThreadExecutor(command -> newThread(command, "Useless-Stream-Encode"));
    private static final ExecutorService decodeExecutor =
            Executors.newSingleThreadExecutor(command -> newThread(command, "Useless-Stream-Decode"));
    /**
     * Set by captureFrame just before an encode is queued and cleared when it finishes; while it
     * is set, no new capture is issued.
     */
    private static final AtomicBoolean encoding = new AtomicBoolean();
    /**
     * True while a decode loop is queued or running, so onFrameReceived starts at most one at a
     * time.
     */
    private static final AtomicBoolean decoding = new AtomicBoolean();
    /**
     * Newest received JPEG bytes not yet decoded; a newer frame overwrites an older one.
     */
    private static final AtomicReference<byte[]> pendingFrame = new AtomicReference<>();
    /**
     * Newest decoded image not yet uploaded; whoever takes it out with getAndSet must upload or
     * close it.
     */
    private static final AtomicReference<class_1011> pendingImage = new AtomicReference<>();
    private static FrameGrabber capture;
    private static long nextCaptureTime;
    private static int frameCounter;
    private static StreamTexture texture;
    private static long fpsWindowStart;
    private static int fpsFrameCount;

    /**
     * Created once and reused; it appends each chunk to whatever jpegOutput currently holds.
     */
    private static STBIWriteCallback jpegWriteCallback;
    private static ByteArrayOutputStream jpegOutput;

    /**
     * Limits checked by decodeImage before and during decoding received frames.
     */
    private static final int MAX_JPEG_BYTES = 4 * 1024 * 1024;
    private static final int MAX_WIDTH = 3840;
    private static final int MAX_HEIGHT = 2160;

    private ScreenStream()
    {
    }

    private static Thread newThread(Runnable command, String name)
    {
        Thread thread = new Thread(command, name);
        thread.setDaemon(true);
        return thread;
    }

    // ------------------------------------------------------------------
    // Broadcaster
    // ------------------------------------------------------------------

    /** Starts broadcasting the render target to the voice party. Requires voice chat. */
    public static void start()
    {
        // Streaming needs an active voice session, and calling start twice does nothing.
        if (!VoiceChat.active || streaming)
        {
            return;
        }
        streaming = true;
        // The encode size computed here is announced to NetworkSync together with the frame rate.
        int[] size = computeEncodeSize(class_310.method_1551().method_1522());
        NetworkSync.startStream(size[0], size[1], getFrameRate());
    }

    public static void stop()
    {
        if (!streaming)
        {
            return;
        }
        streaming = false;
        NetworkSync.stopStream();
    }

    // ------------------------------------------------------------------
    // Viewer
    // ------------------------------------------------------------------

    /** Starts watching the stream of {@code uuid}. */
    public static void setTarget(UUID uuid)
    {
        // uuid must be non-null because equals is called on it; choosing the current target again
        // is a no-op.
        if (uuid.equals(targetUuid))
        {
            return;
        }
        targetUuid = uuid;
        // Drops any frame from the previous target and resets the statistics; the old texture is
        // released on the client thread.
        pendingFrame.set(null);
        lastFrameTime = 0L;
        fps = 0.0f;
        NetworkSync.setStreamTarget(uuid);
        class_310.method_1551().execute(ScreenStream::releaseTexture);
    }

    /** Stops watching and unsubscribes from the broadcaster. */
    public static void clearTarget()
    {
        if (targetUuid == null)
        {
            return;
        }
        targetUuid = null;
        pendingFrame.set(null);
        NetworkSync.setStreamTarget(null);
        class_310.method_1551().execute(ScreenStream::releaseTexture);
    }

    static void reset()
    {
        // Clears both sides at once; the grabber is closed by the next captureFrame call, which
        // sees streaming is false.
        streaming = false;
        targetUuid = null;
        pendingFrame.set(null);
        class_310.method_1551().execute(ScreenStream::releaseTexture);
    }

    // ------------------------------------------------------------------
    // Tick
    // ------------------------------------------------------------------

    static void tick()
    {
        if (streaming)
        {
            if (VoiceChat.active)
            {
                // Keep the stream config in sync if encode size/fps settings change mid-stream.
                int[] size = computeEncodeSize(class_310.method_1551().method_1522());
                // Sent on every tick while streaming, so changes to the size or fps settings reach
                // NetworkSync without restarting.
                NetworkSync.startStream(size[0], size[1], getFrameRate());
            }
            else
            {
                // Leaving voice chat ends the stream; captureFrame closes the grabber on its next
                // call.
                streaming = false;
            }
        }
        if (targetUuid != null && VoiceChat.active)
        {
            // Repeated every tick while in voice, so the subscription is renewed as long as a
            // target is set.
            NetworkSync.setStreamTarget(targetUuid);
        }
    }

    static void validateTarget()
    {
        UUID uuid = targetUuid;
        if (uuid == null)
        {
            return;
        }
        NetworkSync.VoiceState state = NetworkSync.getVoiceState(uuid);
        // The target is dropped when its voice state is missing, disconnected or has video turned
        // off.
        if (state == null || !state.isConnected() || !state.isVideoEnabled())
        {
            targetUuid = null;
            pendingFrame.set(null);
            class_310.method_1551().execute(ScreenStream::releaseTexture);
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Number of party members currently watching this broadcaster's channel. */
    public static int countViewers()
    {
        // A roster member counts as a viewer when its voice state names this client's own UUID as
        // the owner.
        UUID own = class_310.method_1551().method_1548().method_44717();
        int viewers = 0;
        for (NetworkSync.Friend friend : VoiceChat.getRoster())
        {
            NetworkSync.VoiceState state = NetworkSync.getVoiceState(friend.getUuid());
            if (state != null && own.equals(state.getOwnerUuid()))
            {
                viewers++;
            }
        }
        return viewers;
    }

    private static VoiceChatModule getContext()
    {
        return ModuleManager.getModule(VoiceChatModule.class);
    }

    private static int getFrameRate()
    {
        VoiceChatModule context = getContext();
        // Defaults of 15 fps and quality 70 apply when no VoiceChatModule is registered.
        return context == null ? 15 : context.streamFps.getIntValue();
    }

    private static int getJpegQuality()
    {
        VoiceChatModule context = getContext();
        return context == null ? 70 : context.streamQuality.getIntValue();
    }

    /** Target encode size from the resolution setting, preserving the render aspect ratio. */
    private static int[] computeEncodeSize(class_276 target)
    {
        VoiceChatModule context = getContext();
        String resolution = context == null ? "720p" : context.streamResolution.getValue();
        int height = switch (resolution)
        {
            case "480p" -> 480;
            case "1080p" -> 1080;
            default -> 720;
        };
        // Example at 720p: 2560x1440 scales to 1280x720. 3440x1440 first gives 1720x720; because
        // 1720 exceeds 1280+4, the height becomes 720*1280/1720=535 and the width 1280, then
        // rounding down to a multiple of 4 gives 1280x532.
        int sourceWidth = Math.max(16, target.field_1482);
        int sourceHeight = Math.max(16, target.field_1481);
        int outWidth = sourceWidth;
        int outHeight = sourceHeight;
        if (outHeight > height)
        {
            outWidth = (int) ((long) outWidth * height / outHeight);
            outHeight = height;
        }
        // Also bound the width to 16:9 of the target height.
        int maxWidth = height * 16 / 9;
        // The extra 4 pixels let widths just past 16:9 through without shrinking the height.
        if (outWidth > maxWidth + 4)
        {
            outHeight = (int) ((long) outHeight * maxWidth / outWidth);
            outWidth = maxWidth;
        }
        // Both sides are rounded down to a multiple of 4, with a floor of 16.
        outWidth = Math.max(16, outWidth / 4 * 4);
        outHeight = Math.max(16, outHeight / 4 * 4);
        return new int[]{outWidth, outHeight};
    }

    public static void captureFrame(class_276 target)
    {
        if (!streaming)
        {
            // The grabber belongs to the thread that calls captureFrame; it is closed here once
            // streaming ends, including after tick turns streaming off.
            if (capture != null)
            {
                capture.close();
                capture = null;
            }
            return;
        }
        try
        {
            if (capture == null)
            {
                capture = new FrameGrabber();
            }
            // Hand a finished capture to the encode worker.
            ByteBuffer frame = capture.readFrame();
            if (frame != null)
            {
                int frameWidth = capture.width;
                int frameHeight = capture.height;
                int quality = getJpegQuality();
                // encoding is set before execute, so the check below, in this same call, already
                // sees the encoder as busy and skips capturing.
                encoding.set(true);
                encodeExecutor.execute(() -> encodeFrame(frame, frameWidth, frameHeight, quality));
            }
            // Issue the next capture only when someone watches, the frame interval has passed,
            // and no encode, capture or send is still pending.
            long now = System.nanoTime();
            boolean hasViewers = countViewers() > 0;
            // Captures happen only with at least one viewer, after the frame interval, with no
            // encode running, no readback in flight and an empty send queue. At 15 fps the
            // interval is 1e9/15, which is about 66.7 ms; Math.max guards against a setting of 0.
            if (hasViewers && now >= nextCaptureTime && !encoding.get() && !capture.ready
                    && NetworkSync.getQueuedFrames() == 0)
            {
                nextCaptureTime = now + 1_000_000_000L / Math.max(1, getFrameRate());
                int[] size = computeEncodeSize(target);
                capture.captureFrom(target, size[0], size[1]);
            }
        }
        catch (RuntimeException exception)
        {
            // Any runtime failure stops the stream, tells NetworkSync, and drops the grabber so
            // that a later start creates a fresh one.
            UselessClient.LOGGER.warn("Stream capture failed, stopping stream", exception);
            streaming = false;
            NetworkSync.stopStream();
            if (capture != null)
            {
                capture.close();
                capture = null;
            }
        }
    }

    private static void encodeFrame(ByteBuffer frame, int width, int height, int quality)
    {
        try
        {
            // The callback copies each native chunk that STB writes into the current jpegOutput.
            if (jpegWriteCallback == null)
            {
                jpegWriteCallback = STBIWriteCallback.create((context, data, size) -> {
                    ByteBuffer chunk = STBIWriteCallback.getData(data, size);
                    byte[] bytes = new byte[size];
                    chunk.get(bytes);
                    jpegOutput.write(bytes, 0, size);
                });
            }
            long start = System.nanoTime();
            jpegOutput = new ByteArrayOutputStream(64 * 1024);
            // Frame header: kind(1) + frameId(2) + width(2) + height(2).
            int frameId = frameCounter++ & 0xFFFF;
            byte[] head = new byte[7];
            head[0] = FRAME_JPEG;
            head[1] = (byte) (frameId >> 8);
            head[2] = (byte) frameId;
            head[3] = (byte) (width >> 8);
            head[4] = (byte) width;
            head[5] = (byte) (height >> 8);
            head[6] = (byte) height;
            jpegOutput.write(head, 0, head.length);
            // The frame is read as 4 bytes per pixel; a return of 0 means encoding failed, and
            // then nothing is sent.
            if (STBImageWrite.stbi_write_jpg_to_func(jpegWriteCallback, 0L, width, height, 4,
                    frame, quality) != 0)
            {
                byte[] jpegFrame = jpegOutput.toByteArray();
                // lastFrameSize includes the 7-byte header.
                lastFrameSize = jpegFrame.length;
                if (NetworkSync.sendFrame(jpegFrame))
                {
                    framesSent++;
                    // Logs on sends 1, 21, 41 and so on, when the JVM property is set.
                    if (voiceTestLogging && framesSent % 20L == 1L)
                    {
                        long encodeMillis = (System.nanoTime() - start) / 1_000_000L;
                        UselessClient.LOGGER.info("Stream stats: sent={} size={}x{} bytes={} encode={}ms",
                                framesSent, width, height, jpegFrame.length, encodeMillis);
                    }
                }
            }
        }
        catch (RuntimeException exception)
        {
            UselessClient.LOGGER.warn("Stream encode failed", exception);
        }
        finally
        {
            // Always frees the native frame and clears encoding, even when encoding or sending
            // fails, so capturing can resume.
            MemoryUtil.memFree(frame);
            encoding.set(false);
        }
    }

    // ------------------------------------------------------------------
    // Viewer side
    // ------------------------------------------------------------------

    /** Handles a received stream frame; frames from anyone but the current target are ignored. */
    static void onFrameReceived(ByteBuffer frame)
    {
        // The first 16 bytes hold the sender UUID and 6 more are skipped; 26 requires at least 4
        // bytes of payload after those 22.
        if (frame.remaining() < 26)
        {
            return;
        }
        UUID uuid = new UUID(frame.getLong(), frame.getLong());
        if (!uuid.equals(targetUuid))
        {
            return;
        }
        frame.position(frame.position() + 6);
        byte[] jpegFrame = new byte[frame.remaining()];
        frame.get(jpegFrame);

        framesReceived++;
        // Keep only the newest frame; intermediate ones are allowed to be dropped under load.
        pendingFrame.set(jpegFrame);
        // Only the caller that flips decoding from false to true queues a decode loop; other
        // callers just leave their frame in pendingFrame.
        if (decoding.compareAndSet(false, true))
        {
            decodeExecutor.execute(ScreenStream::decodeLoop);
        }
    }

    private static void decodeLoop()
    {
        try
        {
            byte[] frame;
            // Drains until no frame is pending, so a burst of arrivals is decoded as a single
            // newest frame.
            while ((frame = pendingFrame.getAndSet(null)) != null)
            {
                class_1011 image = decodeImage(frame);
                if (image != null)
                {
                    // An earlier decoded image that was never uploaded is replaced and closed
                    // here.
                    class_1011 previous = pendingImage.getAndSet(image);
                    if (previous != null)
                    {
                        previous.close();
                    }
                }
            }
        }
        finally
        {
            decoding.set(false);
            // Close the race where a frame arrived after the poll above: the loop ends immediately
            // when no frame is pending, so without this re-check that frame would never be decoded.
            if (pendingFrame.get() != null && decoding.compareAndSet(false, true))
            {
                decodeExecutor.execute(ScreenStream::decodeLoop);
            }
        }
    }

    private static class_1011 decodeImage(byte[] frame)
    {
        // Empty payloads and payloads above 4 MiB are rejected before any native allocation.
        if (frame.length == 0 || frame.length > MAX_JPEG_BYTES)
        {
            return null;
        }
        ByteBuffer data = MemoryUtil.memAlloc(frame.length);
        try (MemoryStack stack = MemoryStack.stackPush())
        {
            data.put(frame).flip();
            IntBuffer widthBuffer = stack.mallocInt(1);
            IntBuffer heightBuffer = stack.mallocInt(1);
            IntBuffer channelsBuffer = stack.mallocInt(1);
            // The header is read first, so an image larger than 3840x2160 or with a non-positive
            // size is rejected without a full decode.
            if (!STBImage.stbi_info_from_memory(data, widthBuffer, heightBuffer, channelsBuffer)
                    || widthBuffer.get(0) <= 0 || heightBuffer.get(0) <= 0
                    || widthBuffer.get(0) > MAX_WIDTH || heightBuffer.get(0) > MAX_HEIGHT)
            {
                return null;
            }
            // The frame is decoded to 4 channels; the pixel buffer's address is then passed to the
            // class_1011 constructor.
            ByteBuffer pixels = STBImage.stbi_load_from_memory(data, widthBuffer, heightBuffer,
                    channelsBuffer, 4);
            if (pixels == null)
            {
                return null;
            }
            return new class_1011(class_1011.class_1012.field_4997, widthBuffer.get(0),
                    heightBuffer.get(0), true, MemoryUtil.memAddress(pixels));
        }
        finally
        {
            // Only the copy of the compressed input is freed here; the decoded pixels stay with
            // the returned image.
            MemoryUtil.memFree(data);
        }
    }

    /** Uploads the newest decoded frame and returns the texture to render, or null when no frame yet. */
    public static class_2960 getTextureId()
    {
        // Must run on the client thread, because it registers and updates the texture; render
        // calls it each frame.
        class_1011 image = pendingImage.getAndSet(null);
        if (image != null)
        {
            // An image that arrives after the target was cleared is closed instead of shown.
            if (targetUuid == null)
            {
                image.close();
            }
            else
            {
                // An image of the same size is uploaded into the existing texture; a new size
                // replaces and re-registers it.
                if (texture != null && texture.width == image.method_4307()
                        && texture.height == image.method_4323())
                {
                    texture.method_4526(image);
                    texture.method_4524();
                }
                else
                {
                    releaseTexture();
                    texture = new StreamTexture(image);
                    class_310.method_1551().method_1531().method_4616(streamTextureId, texture);
                }
                textureWidth = image.method_4307();
                textureHeight = image.method_4323();
                long now = System.currentTimeMillis();
                lastFrameTime = now;
                fpsFrameCount++;
                // fps is frames over a window of at least one second; for example, 14 frames over
                // 1000 ms gives 14.0. Because fpsWindowStart starts at 0, the first window reports
                // about 0.
                if (now - fpsWindowStart >= 1_000L)
                {
                    fps = fpsFrameCount * 1000.0f / Math.max(1L, now - fpsWindowStart);
                    fpsFrameCount = 0;
                    fpsWindowStart = now;
                }
            }
        }
        return texture == null ? null : streamTextureId;
    }

    /**
     * Always run on the client thread through execute; zeroing the size makes render report
     * nothing drawn.
     */
    private static void releaseTexture()
    {
        if (texture != null)
        {
            class_310.method_1551().method_1531().method_4615(streamTextureId);
            texture = null;
        }
        class_1011 image = pendingImage.getAndSet(null);
        if (image != null)
        {
            image.close();
        }
        textureWidth = 0;
        textureHeight = 0;
    }

    /** Renders the newest stream frame aspect-fit into the given rect. Returns true if drawn. */
    public static boolean render(class_332 graphics, int x, int y, int width, int height)
    {
        class_2960 textureId = getTextureId();
        if (textureId == null || textureWidth == 0)
        {
            return false;
        }
        // Aspect fit: a 1280x720 frame in a 400x300 rect scales by min(0.3125, 0.4167) to 400x225,
        // centred with drawY offset (300-225)/2=37.
        float scale = Math.min((float) width / textureWidth, (float) height / textureHeight);
        int drawWidth = Math.max(1, Math.round(textureWidth * scale));
        int drawHeight = Math.max(1, Math.round(textureHeight * scale));
        int drawX = x + (width - drawWidth) / 2;
        int drawY = y + (height - drawHeight) / 2;
        graphics.method_25302(class_10799.field_56883, textureId, drawX, drawY,
                0.0f, 0.0f, drawWidth, drawHeight, textureWidth, textureHeight,
                textureWidth, textureHeight);
        return true;
    }

    /** Dynamic texture created from the first frame of a given size, then updated per frame. */
    static final class StreamTexture extends class_1043
    {
        /**
         * Size of the first image, compared by getTextureId to decide whether later frames can
         * reuse this texture.
         */
        final int width;
        final int height;

        StreamTexture(class_1011 image)
        {
            super(() -> "useless stream", image);
            this.width = image.method_4307();
            this.height = image.method_4323();
            // Linear filtering for smooth scaling of the stream frame.
            this.field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        }
    }
}
