/*
 * Runs voice for a party or a call. begin starts a daemon audio thread that fills 40 ms microphone
 * blocks, filters them through MicTest and sends them via NetworkSync while the player talks.
 * onAudio queues peers' blocks per UUID, and each pass of the loop takes one block per peer, sums
 * them and writes the clipped mix to the speaker. applySettings copies the settings each tick into
 * volatile fields that the thread reads. halt clears worker, which ends the loop, then joins the
 * thread and empties the queues.
 */
package net.torrizo.uselessclient.modules;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

/**
 * Party and call voice over the Useless Network. One audio thread reads the microphone in MicTest's
 * 40 ms blocks (same rumble filter, gain and dB level), sends a block through NetworkSync while the
 * player talks (push to talk held, or level above the activation level) and mixes the blocks peers
 * sent into one output line.
 */
public final class VoiceChat {

    /**
     * 48 kHz, 16-bit, mono, signed, little-endian is 96,000 bytes per second, so BLOCK = 3840
     * bytes is 1920 samples, or 40 ms.
     */
    public static final AudioFormat AUDIO_FORMAT = new AudioFormat(48000f, 16, 1, true, false);
    private static final int BLOCK = 3840;

    public enum ChatMode { PARTY, CALL }

    public static volatile boolean active;
    public static volatile @Nullable ChatMode mode;
    public static volatile boolean muted;
    public static volatile boolean deafened;
    /** Why the microphone or speaker is not working; null while they are. */
    public static volatile @Nullable String statusMessage;

    /**
     * The audio loop runs only while this field still points at its own thread.
     */
    private static volatile @Nullable Thread worker;
    private static volatile String micDevice = "";
    private static volatile String outputDevice = "";
    private static volatile boolean pushToTalk;
    private static volatile boolean talkKeyDown;
    /**
     * Activation level in dB, compared with the level MicTest reports for each block.
     */
    private static volatile float threshold = -42f;
    private static volatile float micGain = 1f;
    private static volatile float outputGain = 1f;
    private static volatile long lastSent;
    private static final Map<UUID, Long> lastHeard = new ConcurrentHashMap<>();
    /**
     * Per-peer queues of raw PCM blocks, filled by onAudio and drained by the audio thread.
     */
    private static final Map<UUID, Queue<byte[]>> received = new ConcurrentHashMap<>();

    private VoiceChat() {}

    /** Members of the room I am in, me included; empty while voice is off. */
    public static List<NetworkSync.Friend> getRoster() {
        // party and call are each read once into locals, so a concurrent change cannot alter them
        // between the null test and the use.
        NetworkSync.Party party = NetworkSync.party;
        NetworkSync.Call call = NetworkSync.call;
        if (!active) return List.of();
        if (mode == ChatMode.CALL) return call == null ? List.of() : call.members();
        return party == null ? List.of() : party.members();
    }

    /** Me: a block went out in the last 250 ms; others: one of theirs arrived in the last 250 ms. */
    public static boolean isSpeaking(UUID uuid) {
        boolean self = uuid.equals(class_310.method_1551().method_1548().method_44717());
        long last = self ? (muted ? 0L : lastSent) : lastHeard.getOrDefault(uuid, 0L);
        return active && System.currentTimeMillis() - last < 250L;
    }

    public static void startParty() {
        // Does nothing unless a party exists.
        if (NetworkSync.party != null) begin(ChatMode.PARTY);
    }

    static void startCall() {
        begin(ChatMode.CALL);
    }

    private static void begin(ChatMode room) {
        // halt joins any earlier thread first, so two loops never run at once.
        halt();
        mode = room;
        active = true;
        statusMessage = null;
        Thread thread = new Thread(VoiceChat::audioLoop, "Useless-Voice");
        thread.setDaemon(true);
        worker = thread;
        thread.start();
        NetworkSync.updateVoice(false);
    }

    /** Leaves voice; in a call this also leaves the call. */
    public static void stop() {
        // mode is read before halt clears it, to know whether the call must be left as well.
        ChatMode room = mode;
        halt();
        ScreenStream.reset();
        NetworkSync.updateVoice(false);
        if (room == ChatMode.CALL) NetworkSync.leaveCall();
    }

    private static void halt() {
        Thread old = worker;
        active = false;
        mode = null;
        worker = null;
        // No join when halt runs on the audio thread itself, because a thread joining itself waits
        // forever.
        if (old != null && old != Thread.currentThread()) {
            try {
                old.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Cleared after the join, so the next loop starts with empty queues.
        received.clear();
        lastHeard.clear();
    }

    public static void toggleMute() {
        muted = !muted;
        NetworkSync.updateVoice(false);
    }

    public static void toggleDeafen() {
        deafened = !deafened;
        NetworkSync.updateVoice(false);
    }

    /** After a device or settings change: reopens the lines in the same room. */
    public static void restart() {
        ChatMode room = mode;
        // begin halts the current thread first, so the new lines open with the latest device
        // names.
        if (active && room != null) begin(room);
    }

    /** Every client tick: mute/deafen keys and the Voice Chat settings for the audio thread; leaves a room that is gone. */
    public static void applySettings() {
        VoiceChatModule settings = ModuleManager.getModule(VoiceChatModule.class);
        if (settings != null) {
            // Clicks are consumed even while voice is off, but they toggle only while it is
            // active.
            if (settings.muteKey.consumeClick() && active) toggleMute();
            if (settings.deafenKey.consumeClick() && active) toggleDeafen();
            pushToTalk = settings.isPushToTalk();
            talkKeyDown = settings.pushToTalkKey.isPressed();
            threshold = settings.voiceThreshold.getFloatValue();
            // The volume settings are percentages; for example, 150 becomes a gain of 1.5.
            micGain = settings.micVolume.getFloatValue() / 100f;
            outputGain = settings.outputVolume.getFloatValue() / 100f;
            micDevice = settings.micDeviceSetting.getValue();
            outputDevice = settings.outputDeviceSetting.getValue();
        }
        // Leaves voice once the party or call that mode refers to is gone.
        if (active && (mode == ChatMode.CALL ? NetworkSync.call == null : NetworkSync.party == null)) stop();
        ScreenStream.tick();
    }

    /** A block of a peer's voice (binary frame kind 1); dropped while deafened, at most 10 blocks wait per peer. */
    static void onAudio(UUID from, ByteBuffer pcm) {
        // Blocks that arrive while deafened are dropped before lastHeard is updated, so peers do
        // not show as speaking.
        if (!active || deafened) return;
        byte[] data = new byte[pcm.remaining()];
        pcm.get(data);
        lastHeard.put(from, System.currentTimeMillis());
        Queue<byte[]> queue = received.computeIfAbsent(from, key -> new ConcurrentLinkedQueue<>());
        // Beyond 10 waiting blocks (400 ms), new blocks are dropped, which keeps playback delay
        // bounded.
        if (queue.size() < 10) queue.add(data);
    }

    private static void audioLoop() {
        Thread thread = Thread.currentThread();
        TargetDataLine mic = null;
        SourceDataLine speaker = null;
        try {
            // Each line is opened in its own try. A failure leaves that line null and sets
            // statusMessage, and the loop still runs so the other direction keeps working.
            try {
                speaker = AudioDevices.openPlaybackLine(outputDevice, AUDIO_FORMAT);
                // The speaker buffer holds 3 blocks (120 ms); the microphone buffer below holds 4
                // (160 ms).
                speaker.open(AUDIO_FORMAT, BLOCK * 3);
                speaker.start();
            } catch (Exception e) {
                statusMessage = "Speaker not available: " + e.getMessage();
                speaker = null;
            }
            try {
                mic = AudioDevices.openCaptureLine(micDevice, AUDIO_FORMAT);
                mic.open(AUDIO_FORMAT, BLOCK * 4);
                mic.start();
            } catch (Exception e) {
                statusMessage = "Microphone not available: " + e.getMessage();
                mic = null;
            }
            byte[] block = new byte[BLOCK];
            // Filter state carried from block to block, so MicTest's filter stays continuous.
            double[] filter = new double[2];
            while (worker == thread) {
                if (mic == null) {
                    // Without a microphone, the 40 ms sleep paces the loop to about one playback
                    // block per pass.
                    Thread.sleep(40);
                } else {
                    // Reads until the block is full; if a read returns 0 or less, the loop stops
                    // early and the rest of the array keeps the previous block's bytes.
                    for (int filled = 0, read; filled < BLOCK && (read = mic.read(block, filled, BLOCK - filled)) > 0; ) filled += read;
                    float db = MicTest.filterBlock(block, filter, micGain);
                    // Sends when not muted and either the push-to-talk key is held or, without
                    // push to talk, the level exceeds threshold. Example: with threshold -42, a
                    // block at -30 dB is sent.
                    if (!muted && (pushToTalk ? talkKeyDown : db > threshold)) {
                        lastSent = System.currentTimeMillis();
                        NetworkSync.sendVoice(block);
                    }
                }
                int[] mix = null;
                for (Queue<byte[]> queue : received.values()) {
                    byte[] pcm = queue.poll();
                    if (pcm == null) continue;
                    if (mix == null) mix = new int[BLOCK / 2];
                    // Decodes little-endian signed 16-bit samples: the low byte is masked, the
                    // high byte is sign-extended. Example: bytes 0x34, 0x12 give 4660. Summing
                    // into ints avoids overflow when several peers overlap.
                    for (int i = 0; i < Math.min(mix.length, pcm.length / 2); i++) mix[i] += (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] << 8));
                }
                if (mix != null && speaker != null && !deafened) {
                    byte[] out = new byte[BLOCK];
                    for (int i = 0; i < mix.length; i++) {
                        // Applies the gain, then clamps to the 16-bit range; two peers at 20000
                        // sum to 40000 and clip to 32767.
                        int sample = (int) Math.max(-32768, Math.min(32767, Math.round(mix[i] * outputGain)));
                        out[i * 2] = (byte) sample;
                        out[i * 2 + 1] = (byte) (sample >> 8);
                    }
                    // write waits while the line's buffer is full, which keeps the loop to real
                    // time.
                    speaker.write(out, 0, BLOCK);
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, including an interrupt during the sleep, and its
            // message becomes the status.
            statusMessage = "Voice stopped: " + e.getMessage();
        } finally {
            // Both lines are closed on every exit path.
            if (mic != null) mic.close();
            if (speaker != null) speaker.close();
        }
    }
}
