/*
 * Runs an external librespot process as a local Spotify Connect device and tracks it through a
 * polled state. start writes a persistent device id and a config.yml with a free local port. It
 * then launches the binary with output to useless-speaker.log and starts a daemon monitor thread.
 * The monitor polls the process's local HTTP server to move between STARTING, NEEDS_LINK and
 * READY. On exit, the monitor either restarts once with ALSA or records FAILED with the log's last
 * line. startPlayback trades the local server's token for a Web API call that moves playback to
 * deviceId, and detectAuthFailure scans the log tail.
 */
package net.torrizo.uselessclient.modules;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Hosts the "Useless" Spotify Connect speaker: runs librespot, exposes
 * its device link prompt and transfers playback onto the speaker.
 */
public final class SpotifySpeaker {
	/**
	 * UNAVAILABLE is set only when the binary property is missing, and stop never leaves it.
	 */
	public enum SpeakerState { UNAVAILABLE, STOPPED, STARTING, NEEDS_LINK, READY, FAILED }

	private static final String binaryPath = System.getProperty("uselessclient.librespot");
	private static final String configDir = System.getProperty("uselessclient.librespotDir");
	/** The Spotify Web API; {@code -Duselessclient.spotifyBase=<url>} puts another host in place of its own. */
	static final String SPOTIFY_BASE = "uselessclient.spotifyBase";
	private static final java.net.http.HttpClient httpClient = java.net.http.HttpClient.newBuilder()
			.connectTimeout(java.time.Duration.ofSeconds(2)).build();
	private static @Nullable Process process = null;
	private static int port = 0;
	private static volatile SpeakerState state = binaryPath == null ? SpeakerState.UNAVAILABLE : SpeakerState.STOPPED;
	private static volatile @Nullable String linkUrl = null;
	private static volatile @Nullable String linkCode = null;
	private static volatile String lastError = "";
	private static String deviceId = "";
	private static boolean useAlsa = false;
	private static long lastCheck = 0;
	private static boolean authFailed = false;

	private SpotifySpeaker() {}

	public static SpeakerState getState() {
		return state;
	}

	public static @Nullable String getLinkUrl() {
		return linkUrl;
	}

	public static @Nullable String getLinkCode() {
		return linkCode;
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Requires both system properties plus an existing binary file.
	 */
	public static boolean isInstalled() {
		return binaryPath != null && configDir != null && java.nio.file.Files.isRegularFile(Path.of(binaryPath));
	}

	public static boolean isLoggedIn() {
		// Logged in means state.json exists and contains the text "credentials" somewhere.
		return configDir != null && java.nio.file.Files.exists(Path.of(configDir, "state.json"))
				&& readStateFile().contains("credentials");
	}

	private static String readStateFile() {
		try {
			return java.nio.file.Files.readString(Path.of(configDir, "state.json"));
		} catch (Exception e) {
			// Read errors yield "", which makes isLoggedIn false.
			return "";
		}
	}

	static String getDeviceName() {
		return "Useless Client (" + class_310.method_1551().method_1548().method_1676() + ")";
	}

	public static synchronized void start() {
		// No-op when not installed or when a live process already exists.
		if (!isInstalled() || process != null && process.isAlive()) return;
		try {
			Path dir = Path.of(configDir);
			java.nio.file.Files.createDirectories(dir);
			Path idFile = dir.resolve("useless-device-id");
			// Twenty random bytes become 40 hex characters, written once and reused on later
			// starts so the device id stays the same.
			if (!java.nio.file.Files.exists(idFile)) {
				byte[] bytes = new byte[20];
				new java.security.SecureRandom().nextBytes(bytes);
				java.nio.file.Files.writeString(idFile, java.util.HexFormat.of().formatHex(bytes));
			}
			deviceId = java.nio.file.Files.readString(idFile).trim();

			// Binding port 0 lets the OS choose a free port; the socket closes at once so
			// librespot can bind that port itself.
			try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
				port = socket.getLocalPort();
			}

			String os = System.getProperty("os.name").toLowerCase(java.util.Locale.ROOT);
			// Windows uses wasapi and macOS audio-toolbox; other systems use pulseaudio until the
			// monitor's fallback sets useAlsa.
			String backend = os.contains("win") ? "wasapi" : os.contains("mac") ? "audio-toolbox" : useAlsa ? "alsa" : "pulseaudio";
			String config = """
					device_name: "%s"
					device_id: "%s"
					device_type: computer
					audio_backend: %s
					zeroconf_enabled: false
					credentials:
					  type: device_auth
					server:
					  enabled: true
					  address: localhost
					  port: %d
					bitrate: 320
					log_level: info
					""".formatted(getDeviceName().replace("\"", ""), deviceId, backend, port);
			java.nio.file.Files.writeString(dir.resolve("config.yml"), config, StandardCharsets.UTF_8);

			// stderr is merged into the log file, where the monitor and detectAuthFailure look for
			// error text.
			process = new ProcessBuilder(binaryPath, "--config_dir", dir.toString())
					.redirectErrorStream(true)
					.redirectOutput(dir.resolve("useless-speaker.log").toFile())
					.start();
			state = SpeakerState.STARTING;
			lastError = "";
			Process started = process;
			// Each start adds a hook that destroys the process launched by that start.
			Runtime.getRuntime().addShutdownHook(new Thread(started::destroy, "Useless-Speaker-Stop"));
			Thread monitor = new Thread(SpotifySpeaker::monitorProcess, "Useless-Speaker");
			monitor.setDaemon(true);
			monitor.start();
		} catch (Exception e) {
			state = SpeakerState.FAILED;
			lastError = e.getMessage();
			UselessClient.LOGGER.warn("Spotify speaker could not start", e);
		}
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
		// After stop, process no longer equals the monitor's watched process, so the monitor exits
		// without reporting FAILED.
		if (state != SpeakerState.UNAVAILABLE) state = SpeakerState.STOPPED;
	}

	/**
	 * Returns null on any failure, including connection refused while librespot is still starting.
	 */
	private static java.net.http.@Nullable HttpResponse<String> request(String method, String pathAndQuery) {
		try {
			java.net.http.HttpRequest.Builder builder = java.net.http.HttpRequest.newBuilder(
					URI.create("http://127.0.0.1:" + port + pathAndQuery))
					.timeout(java.time.Duration.ofSeconds(4));
			return httpClient.send((method.equals("POST")
					? builder.POST(java.net.http.HttpRequest.BodyPublishers.noBody())
					: builder.GET()).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		} catch (Exception e) {
			return null;
		}
	}

	private static void monitorProcess() {
		long startedAt = System.currentTimeMillis();
		// Captured once; later comparisons with process tell whether this thread's process is
		// still the current one.
		Process watched = process;
		while (watched != null && watched.isAlive()) {
			var response = request("GET", "/auth/code");
			// A 200 from /auth/code means the speaker is waiting to be linked and supplies the URL
			// and code to show.
			if (response != null && response.statusCode() == 200) {
				com.google.gson.JsonObject json = com.google.gson.JsonParser
						.parseString(response.body()).getAsJsonObject();
				linkUrl = json.get("url").getAsString();
				linkCode = json.get("code").getAsString();
				state = SpeakerState.NEEDS_LINK;
			} else {
				response = request("GET", "/");
				if (response != null && response.statusCode() == 200
						&& response.body().contains("\"playback_ready\":true")) {
					state = SpeakerState.READY;
					linkUrl = null;
				} else if (state != SpeakerState.NEEDS_LINK) {
					state = SpeakerState.STARTING;
				}
			}
			try {
				// Polls every 5 seconds once READY, otherwise every 1.5 seconds.
				Thread.sleep(state == SpeakerState.READY ? 5000 : 1500);
			} catch (InterruptedException ignored) {
				return;
			}
		}
		String log = "";
		try {
			log = java.nio.file.Files.readString(Path.of(configDir, "useless-speaker.log"));
		} catch (Exception ignored) {}
		// The fallback applies only once (useAlsa is never reset) and only for the current
		// process. It also needs an exit within 15 seconds whose log mentions "pulse". For
		// example, a pulseaudio failure after 3 seconds restarts librespot with the alsa backend.
		if (!useAlsa && process == watched && System.currentTimeMillis() - startedAt < 15000
				&& log.toLowerCase(java.util.Locale.ROOT).contains("pulse")) {
			useAlsa = true;
			process = null;
			start();
			return;
		}
		// Only report a crash if this is still the active process.
		if (process == watched) {
			state = SpeakerState.FAILED;
			// The last log line, with everything up to "msg=" removed, becomes the error:
			// "level=error msg=no device" gives "no device".
			String[] lines = log.trim().split("\n");
			lastError = lines.length > 0 ? lines[lines.length - 1].replaceAll("^.*msg=", "") : "stopped";
		}
	}

	/** Transfers playback to the speaker (Premium). Null = success, else an error hint. */
	public static @Nullable String startPlayback() {
		// The local server's /token endpoint supplies the access token used for the Web API call.
		var response = request("POST", "/token");
		if (response == null || response.statusCode() != 200) return "Speaker is not ready yet";
		String token = com.google.gson.JsonParser.parseString(response.body())
				.getAsJsonObject().get("access_token").getAsString();
		try {
			var play = httpClient.send(java.net.http.HttpRequest.newBuilder(
					URI.create(System.getProperty(SPOTIFY_BASE, "https://api.spotify.com") + "/v1/me/player"))
					.timeout(java.time.Duration.ofSeconds(8))
					.header("Authorization", "Bearer " + token)
					.header("Content-Type", "application/json")
					.PUT(java.net.http.HttpRequest.BodyPublishers.ofString(
							"{\"device_ids\":[\"" + deviceId + "\"],\"play\":true}"))
					.build(), java.net.http.HttpResponse.BodyHandlers.ofString());
			// Any 2xx counts as success, and 403 is reported as a missing Premium subscription.
			if (play.statusCode() / 100 == 2) return null;
			if (play.statusCode() == 403) return "Spotify Premium is needed for the Useless speaker";
			return "Spotify said " + play.statusCode() + " - pick \"" + getDeviceName()
					+ "\" under Connect to a device";
		} catch (Exception e) {
			return "Could not reach Spotify";
		}
	}

	/**
	 * Reads the tail of the librespot log: true while the last
	 * session in the log failed to fetch the audio key. Throttled to
	 * avoid hammering the disk every frame.
	 */
	public static boolean detectAuthFailure() {
		long now = System.currentTimeMillis();
		// Between checks, at most every 3 seconds, the cached result is returned.
		if (now - lastCheck < 3000) return authFailed;
		lastCheck = now;
		try {
			Path log = Path.of(configDir, "useless-speaker.log");
			long size = java.nio.file.Files.size(log);
			String tail;
			try (var channel = java.nio.file.Files.newByteChannel(log)) {
				// Reads at most the last 64000 bytes; a 100000-byte log is read from offset 36000.
				channel.position(Math.max(0, size - 64000));
				java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate((int) Math.min(size, 64000));
				channel.read(bytes);
				tail = new String(bytes.array(), 0, bytes.position(), StandardCharsets.UTF_8);
			}
			// Only text after the last "authenticated AP" counts, so failures from earlier
			// sessions in the same log are ignored.
			int sessionStart = tail.lastIndexOf("authenticated AP");
			String session = sessionStart >= 0 ? tail.substring(sessionStart) : tail;
			authFailed = session.contains("refused the audio key")
					|| session.contains("aes key with code 1");
		} catch (Exception ignored) {
			// Any error, such as a missing log, counts as no failure.
			authFailed = false;
		}
		return authFailed;
	}

	public static String getSpeakerName() {
		return getDeviceName();
	}
}
