/*
 * Tracks the media playing elsewhere on the system and exposes it as a Track, a status text, a
 * playing position and a cover image id. Callers poll currentTrack(); each call refreshes a
 * timestamp and starts a daemon thread if none is alive. That thread reads the player state about
 * once a second, through a long-lived PowerShell process on Windows or through playerctl
 * elsewhere, and stops once nobody has asked for five seconds. When the art URL changes, it loads
 * and scales the cover. The play/pause and skip controls send commands through separate threads or
 * processes.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/** Shows the media that is playing system-wide.
 *  Windows talks to Windows Media Controls through PowerShell, other systems talk to playerctl/MPRIS. */
public final class NowPlaying {

    private NowPlaying() {}

    /**
     * Position and length are in seconds. artUrl is always empty for tracks read on Windows.
     */
    public record Track(String title, String artist, boolean playing, double position, double length, String artUrl) {}

    private static final boolean onWindows = System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win");

    /**
     * Written by the poll thread and by togglePlayPause; null while nothing is playing or no data
     * could be read.
     */
    private static volatile @Nullable Track current;
    private static volatile String status = "";      // why there is no track, empty while one is playing
    private static volatile long lastRequestMillis;  // the poller stops five seconds after the last request
    private static @Nullable Thread pollThread;
    /**
     * Wall time when current was last set, so currentPosition can add the time played since then.
     */
    private static long trackStartMillis;

    /**
     * Only the poll thread touches this; loadCover runs only when a track's artUrl differs from
     * it. Because it starts empty, a track with no art never triggers a load.
     */
    private static String coverUrl = "";
    private static volatile @Nullable class_2960 coverId;

    /**
     * The first call returns null until the newly started thread finishes its first poll.
     */
    public static @Nullable Track currentTrack() {
        lastRequestMillis = System.currentTimeMillis();
        startPoller();
        return current;
    }

    /** Seconds, with the playing time since the last poll added on, capped at the track length. */
    public static double currentPosition() {
        Track track = current;
        if (track == null) return 0;
        // Example: position 30 s, playing, polled 1500 ms ago gives 31.5 s. A length of 0 means
        // unknown, so no cap applies.
        double position = track.position + (track.playing ? (System.currentTimeMillis() - trackStartMillis) / 1000.0 : 0);
        return track.length > 0 ? Math.min(track.length, position) : position;
    }

    public static String getStatus() { return status; }
    public static @Nullable class_2960 getCoverId() { return coverId; }

    /**
     * Synchronized so that two callers cannot start two threads. A thread that already ended
     * because requests stopped is replaced here.
     */
    private static synchronized void startPoller() {
        if (pollThread != null && pollThread.isAlive()) return;
        pollThread = new Thread(NowPlaying::pollLoop, "Useless-Media");
        // Daemon, so the thread never keeps the JVM running.
        pollThread.setDaemon(true);
        pollThread.start();
    }

    private static void pollLoop() {
        // Keep polling only while the track was asked for within the last five seconds.
        while (System.currentTimeMillis() - lastRequestMillis < 5_000) {
            try {
                Track track = onWindows ? pollWindows() : pollPlayerctl();
                current = track;
                // The timestamp is reset on every poll, because the fresh track position already
                // includes the time played until now.
                trackStartMillis = System.currentTimeMillis();
                // A null track leaves coverUrl and coverId unchanged, so the last cover stays set.
                if (track != null && !track.artUrl.equals(coverUrl)) {
                    coverUrl = track.artUrl;
                    loadCover(track.artUrl);
                }
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
                return;
            } catch (RuntimeException error) {
                // current keeps its previous value and the loop keeps polling.
                status = "Media error";
            }
        }
        // Once requests stop, the PowerShell process is ended; the next pollWindows starts a new
        // one.
        if (psProcess != null) {
            psProcess.destroy();
            psProcess = null;
        }
    }

    /**
     * Returns the combined stdout and stderr without trailing line breaks, and only on exit code
     * 0. If the process is still running after two seconds, exitValue throws and the catch returns
     * null.
     */
    private static @Nullable String runCommand(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Stripping the final newline keeps it out of the last field, artUrl.
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\r\n]+$", "");
            process.waitFor(2, TimeUnit.SECONDS);
            return process.exitValue() == 0 ? output : null;
        } catch (Exception error) {
            return null;
        }
    }

    // --- playerctl (every system but Windows) ---

    private static @Nullable Track pollPlayerctl() {
        // The fields are tab-separated; playerctl reports position and length in microseconds.
        String output = runCommand(List.of("playerctl", "metadata", "--format",
                "{{status}}\t{{title}}\t{{artist}}\t{{position}}\t{{mpris:length}}\t{{mpris:artUrl}}"));
        if (output == null) {
            // The second command tells a missing playerctl apart from a player that is simply not
            // running.
            status = runCommand(List.of("playerctl", "--version")) == null
                    ? "Install playerctl for music info" : "Nothing playing";
            return null;
        }
        status = "";
        // Limit -1 keeps trailing empty fields, so an empty artUrl still gives six parts, not
        // five.
        String[] parts = output.split("\t", -1);
        if (parts.length < 6 || parts[1].isBlank()) {
            status = "Nothing playing";
            return null;
        }
        return new Track(parts[1], parts[2], parts[0].equals("Playing"),
                parseMicros(parts[3]), parseMicros(parts[4]), parts[5]);
    }

    /**
     * Example: "95000000" becomes 95.0 seconds; empty or non-numeric text becomes 0.
     */
    private static double parseMicros(String value) {
        try {
            return Long.parseLong(value.trim()) / 1_000_000.0;
        } catch (NumberFormatException error) {
            return 0;
        }
    }

    // --- Windows: Windows Media Controls through PowerShell ---
    //
    // One long-running PowerShell process runs the script below. It writes one line of JSON about
    // the current session each second; the poller destroys the process when it stops.

    private static final BufferedReader[] stdoutReaders = new BufferedReader[1];
    /**
     * The reader in stdoutReaders[0] belongs to this process and is replaced whenever the process
     * is restarted.
     */
    private static @Nullable Process psProcess;

    /**
     * Prints one compressed JSON object per second, or {} when there is no current session.
     * sendWindowsCommand reuses everything before the while loop as setup.
     */
    private static final String MEDIA_SCRIPT = """
            $ErrorActionPreference='SilentlyContinue'
            Add-Type -AssemblyName System.Runtime.WindowsRuntime
            $m=([System.WindowsRuntimeSystemExtensions].GetMethods()|?{$_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'})[0]
            function W($op,$t){$x=$m.MakeGenericMethod($t).Invoke($null,@($op));$x.Wait(-1)|Out-Null;$x.Result}
            [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager,Windows.Media.Control,ContentType=WindowsRuntime]|Out-Null
            $g=W ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])
            while($true){
             $s=$g.GetCurrentSession()
             if($s){
              $p=W ($s.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])
              $tl=$s.GetTimelineProperties();$pb=$s.GetPlaybackInfo()
              $o=[ordered]@{title=$p.Title;artist=$p.Artist;playing=($pb.PlaybackStatus -eq 'Playing');position=$tl.Position.TotalSeconds;length=$tl.EndTime.TotalSeconds;app=$s.SourceAppUserModelId}
              [Console]::Out.WriteLine(($o|ConvertTo-Json -Compress))
             } else {[Console]::Out.WriteLine('{}')}
             [Console]::Out.Flush();Start-Sleep -Milliseconds 1000
            }
            """;

    private static @Nullable Track pollWindows() {
        try {
            // The script is fed through stdin ("-Command -"); closing stdin marks the end of the
            // script so PowerShell runs it.
            if (psProcess == null || !psProcess.isAlive()) {
                psProcess = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", "-")
                        .redirectErrorStream(true).start();
                psProcess.getOutputStream().write(MEDIA_SCRIPT.getBytes(StandardCharsets.UTF_8));
                psProcess.getOutputStream().close();
                stdoutReaders[0] = new BufferedReader(new java.io.InputStreamReader(
                        psProcess.getInputStream(), StandardCharsets.UTF_8));
            }
            // This blocks until the script prints its next line, so together with the one-second
            // sleep in pollLoop each loop takes roughly one to two seconds.
            String line = stdoutReaders[0].readLine();
            // Null means the process closed its output, for example because it exited. The next
            // call then starts a new process.
            if (line == null) {
                status = "Media info not available";
                return null;
            }
            JsonObject json = JsonParser.parseString(line.trim()).getAsJsonObject();
            // The {} line, a null title or a blank title all count as nothing playing.
            if (!json.has("title") || json.get("title").isJsonNull() || json.get("title").getAsString().isBlank()) {
                status = "Nothing playing";
                return null;
            }
            status = "";
            return new Track(
                    json.get("title").getAsString(),
                    json.has("artist") && !json.get("artist").isJsonNull() ? json.get("artist").getAsString() : "",
                    json.get("playing").getAsBoolean(),
                    json.get("position").getAsDouble(),
                    json.get("length").getAsDouble(),
                    "");
        } catch (Exception error) {
            status = "Media info not available";
            return null;
        }
    }

    /**
     * Each command runs in its own short PowerShell process on its own thread, waiting at most ten
     * seconds. The command must name a session method that returns an async bool, such as
     * TrySkipNextAsync.
     */
    private static void sendWindowsCommand(String command) {
        String script = MEDIA_SCRIPT.substring(0, MEDIA_SCRIPT.indexOf("while($true)"))
                + "$s=$g.GetCurrentSession();if($s){W ($s." + command + "()) ([bool])|Out-Null}";
        new Thread(() -> {
            try {
                Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", "-").start();
                process.getOutputStream().write(script.getBytes(StandardCharsets.UTF_8));
                process.getOutputStream().close();
                process.waitFor(10, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        }, "Useless-Media-Cmd").start();
    }

    // --- controls ---

    public static void togglePlayPause() {
        // The local track is updated right away; the next poll overwrites it with the player's
        // real state.
        if (onWindows) sendWindowsCommand("TryTogglePlayPauseAsync");
        else new Thread(() -> runCommand(List.of("playerctl", "play-pause"))).start();
        Track track = current;
        if (track != null) {
            // The position is frozen at its current estimate so the display does not jump while
            // the playing state flips.
            current = new Track(track.title, track.artist, !track.playing, currentPosition(), track.length, track.artUrl);
            trackStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * No local update here; the next poll picks up the new track.
     */
    public static void skipNext() {
        if (onWindows) sendWindowsCommand("TrySkipNextAsync");
        else new Thread(() -> runCommand(List.of("playerctl", "next"))).start();
    }

    public static void skipPrevious() {
        if (onWindows) sendWindowsCommand("TrySkipPreviousAsync");
        else new Thread(() -> runCommand(List.of("playerctl", "previous"))).start();
    }

    // --- cover artwork ---

    private static void loadCover(String url) {
        // Clearing first means the old cover disappears right away. Blank URLs and other schemes
        // leave no cover at all.
        coverId = null;
        if (url == null || url.isBlank()) return;
        try {
            byte[] bytes;
            if (url.startsWith("file://")) {
                bytes = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(java.net.URI.create(url)));
            } else if (url.startsWith("https://") || url.startsWith("http://")) {
                try (java.io.InputStream stream = java.net.URI.create(url).toURL().openStream()) {
                    // At most 4 MiB is read, so a larger download is cut off and will most likely
                    // fail to decode.
                    bytes = stream.readNBytes(4 * 1024 * 1024);
                }
            } else {
                return;
            }
            BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            // ImageIO.read returns null when no reader knows the format.
            if (image == null) return;
            // scale the cover down to 64x64
            BufferedImage scaled = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, 64, 64, null);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // The scaled image is re-encoded as PNG bytes, which the callback below decodes again.
            ImageIO.write(scaled, "png", out);
            byte[] pngBytes = out.toByteArray();
            // Decoding and scaling happen on the poll thread; only the final step goes through
            // execute. coverId is set only after that step succeeds.
            class_310.method_1551().execute(() -> {
                try {
                    class_1011 nativeImage = class_1011.method_4309(new java.io.ByteArrayInputStream(pngBytes));
                    // Every cover uses this same fixed id.
                    class_2960 id = class_2960.method_60655("uselessclient", "music/cover");
                    class_310.method_1551().method_1531()
                            .method_4616(id, new class_1043(() -> "music cover", nativeImage));
                    coverId = id;
                } catch (Exception error) {
                    UselessClient.LOGGER.debug("cover", error);
                }
            });
        } catch (Exception error) {
            UselessClient.LOGGER.debug("Could not load cover {}", url, error);
        }
    }
}
