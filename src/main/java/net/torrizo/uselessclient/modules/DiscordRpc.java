/*
 * Drives Discord over its local IPC channel. connect opens a pipe or Unix socket, sends a
 * handshake frame and starts a reader thread, while one daemon executor runs every blocking
 * request. sendCommand tags each request with a random nonce, parks a future in pendingRequests
 * and blocks until readLoop hands the matching reply to handleMessage. After Discord dispatches
 * READY, restoreSession reuses or refreshes a stored OAuth token, or authorize runs a PKCE
 * exchange against the token endpoint. authenticate then subscribes to voice events and loads
 * servers and the selected channel. Static volatile fields carry status, server, channel, mute and
 * speaking state to other threads.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * Discord Rich Presence. Talks the Discord IPC protocol directly over
 * {@code discord-ipc-N} — a Unix socket on Linux/macOS or a named pipe on
 * Windows, via a {@link RandomAccessFile}. All socket traffic runs off the
 * client thread.
 */
public final class DiscordRpc {
    /**
     * Starting value of clientId; connect replaces it with whatever id it is given.
     */
    public static final String APP_ID = "YOUR_DISCORD_APP_ID";

    /**
     * Sent as the scopes array of AUTHORIZE; if the failure message mentions invalid_scope,
     * authorize calls setVoiceEnabled(true) instead of reporting a failure.
     */
    private static final String[] SCOPES = {"rpc", "rpc.voice.read", "rpc.voice.write", "identify", "guilds"};

    /**
     * Shared by frame bodies, token responses and the token file.
     */
    private static final Gson gson = new Gson();
    /** Stored OAuth tokens for the current app. */
    private static final java.nio.file.Path tokenFile = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getConfigDir().resolve("uselessclient-discord.json");
    /**
     * Holds only the app id last passed through setVoiceEnabled(true); loadVoiceState compares its
     * trimmed text with the id being connected, and setVoiceEnabled(false) deletes it.
     */
    private static final java.nio.file.Path voiceDeniedFile = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getConfigDir().resolve("uselessclient-discord-voice-denied.txt");

    /** Blocking transport under the IPC framing: a Unix socket or a Windows named pipe. */
    interface IpcConnection {
        /**
         * Implementations send the whole remaining buffer, so sendFrame can rely on one call
         * emitting a complete frame.
         */
        void write(java.nio.ByteBuffer buffer) throws IOException;
        /**
         * Must fill the buffer completely or throw; readLoop depends on this to read an exact
         * 8-byte header and then a body of exactly the announced length.
         */
        void read(java.nio.ByteBuffer buffer) throws IOException;
        boolean isOpen();
        void close() throws IOException;
    }

    static final class UnixSocketConnection implements IpcConnection {
        private final java.nio.channels.SocketChannel channel;

        UnixSocketConnection(java.nio.file.Path path) throws IOException {
            channel = java.nio.channels.SocketChannel.open(java.net.StandardProtocolFamily.UNIX);
            channel.connect(java.net.UnixDomainSocketAddress.of(path));
        }

        /**
         * A single channel write may send only part of the buffer, so this loops until nothing
         * remains.
         */
        public void write(java.nio.ByteBuffer buffer) throws IOException {
            while (buffer.hasRemaining()) channel.write(buffer);
        }

        public void read(java.nio.ByteBuffer buffer) throws IOException {
            while (buffer.hasRemaining()) {
                // A negative count means end of stream; the IOException ends readLoop.
                if (channel.read(buffer) < 0) throw new IOException("closed");
            }
        }

        public boolean isOpen() {
            return channel.isOpen();
        }

        public void close() throws IOException {
            channel.close();
        }
    }

    /**
     * Reads poll instead of blocking, and the file calls in read and write lock on this instance
     * so the reader thread and senders never use the file at the same moment.
     */
    static final class PipeConnection implements IpcConnection {
        private final RandomAccessFile file;
        /**
         * Volatile so that a close on another thread stops a read that is polling.
         */
        private volatile boolean open = true;

        PipeConnection(RandomAccessFile file) {
            this.file = file;
        }

        public synchronized void write(java.nio.ByteBuffer buffer) throws IOException {
            // Copies the remaining bytes out and writes them in one call, which leaves the buffer
            // position at its limit.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            file.write(bytes);
        }

        public void read(java.nio.ByteBuffer buffer) throws IOException {
            while (buffer.hasRemaining()) {
                if (!open) throw new IOException("closed");
                // The code treats length() as the number of bytes waiting; with none waiting it
                // sleeps 20 ms and polls again, checking open on each pass so close ends the wait.
                if (file.length() == 0) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException exception) {
                        // Turns an interrupt into an IOException, which ends readLoop.
                        throw new IOException("interrupted");
                    }
                    continue;
                }

                // Reads no more than the buffer still needs or than are waiting; e.g. with 30
                // bytes waiting, an 8-byte header buffer reads 8 and leaves 22 for the body read.
                byte[] bytes = new byte[(int) Math.min(buffer.remaining(), file.length())];
                int read;
                synchronized (this) {
                    read = file.read(bytes);
                }
                // A negative count means end of stream.
                if (read < 0) throw new IOException("closed");
                buffer.put(bytes, 0, read);
            }
        }

        public boolean isOpen() {
            return open;
        }

        public void close() throws IOException {
            // Cleared before closing so a polling read sees the flag even if file.close throws.
            open = false;
            file.close();
        }
    }

    /** Opens a channel to the first available Discord IPC endpoint, or {@code null}. */
    private static IpcConnection openConnection() throws IOException {
        // Any os.name containing "win", compared in the ROOT locale, selects named pipes
        // discord-ipc-0 through discord-ipc-9; the first one that opens is used.
        if (System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT).contains("win")) {
            for (int index = 0; index < 10; index++) {
                try {
                    // A pipe that does not exist throws FileNotFoundException, which moves on to
                    // the next index.
                    return new PipeConnection(new RandomAccessFile("\\\\.\\pipe\\discord-ipc-" + index, "rw"));
                } catch (FileNotFoundException exception) {
                    // Try the next pipe.
                }
            }
            // None of the ten pipes could be opened.
            return null;
        }
        java.nio.file.Path socket = findIpcSocketPath();
        // The UnixSocketConnection constructor may throw IOException, which connect reports as
        // unreachable.
        return socket == null ? null : new UnixSocketConnection(socket);
    }

    /** Locates {@code discord-ipc-N} across the usual runtime directories. */
    private static java.nio.file.Path findIpcSocketPath() {
        // Search order is each of these variables that is set, in array order, then /tmp last; a
        // directory listed twice is just searched twice.
        java.util.List<String> roots = new java.util.ArrayList<>();
        for (String variable : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"}) {
            if (System.getenv(variable) != null) roots.add(System.getenv(variable));
        }
        roots.add("/tmp");

        for (String root : roots) {
            // Inside each root the plain directory is probed first, then the sandboxed install
            // paths; e.g. for root /tmp the first probe is /tmp/discord-ipc-0 and the last is
            // /tmp/.flatpak/com.discordapp.Discord/xdg-run/discord-ipc-9.
            for (String subdir : new String[] {"", "app/com.discordapp.Discord/", "snap.discord/",
                ".flatpak/com.discordapp.Discord/xdg-run/"}) {
                for (int index = 0; index < 10; index++) {
                    java.nio.file.Path candidate = java.nio.file.Path.of(root, subdir + "discord-ipc-" + index);
                    // Only existence is checked here; the connection attempt itself happens in
                    // openConnection.
                    if (java.nio.file.Files.exists(candidate)) return candidate;
                }
            }
        }
        return null;
    }

    /** The application id in use; replaced when connecting with another id. */
    private static String clientId = APP_ID;
    /**
     * Replaced by connect and set to null by disconnect; readLoop and readFully read it on each
     * pass, so closing or clearing it ends the reader.
     */
    private static IpcConnection connection;
    /**
     * Maps each nonce to the future waiting for its reply; sendCommand adds entries and
     * handleMessage removes them when the matching reply arrives.
     */
    private static final java.util.Map<String, CompletableFuture<JsonObject>> pendingRequests = new ConcurrentHashMap<>();
    /**
     * One daemon worker, so queued tasks run one at a time in submission order and never keep the
     * JVM alive.
     */
    private static final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Useless-Discord");
        thread.setDaemon(true);
        return thread;
    });

    /** Written by the worker threads. */
    public static volatile String status = "Not connected";
    /**
     * connected becomes true only on the READY dispatch and authorized only after AUTHENTICATE
     * succeeds; both drop on disconnect and whenever readLoop exits.
     */
    public static volatile boolean connected, authorized;
    /**
     * Taken from the user object in the AUTHENTICATE reply.
     */
    public static volatile String userId;

    /**
     * iconUrl is null when Discord sends no icon_url or sends it as null.
     */
    public record Guild(String id, String name, String iconUrl) {
        public String getId() { return id; } public String getName() { return name; } public String getIconUrl() { return iconUrl; }
    }
    /**
     * name is the nick, else global_name, else username, and avatar may be null; see
     * parseVoiceState.
     */
    public record VoiceMember(String id, String name, String avatar, boolean muted, boolean deafened, boolean selfMuted, boolean selfDeafened) {
        public String getId() { return id; } public String getName() { return name; } public String getAvatar() { return avatar; }
        public boolean isMuted() { return muted; } public boolean isDeafened() { return deafened; }
        public boolean isSelfMuted() { return selfMuted; } public boolean isSelfDeafened() { return selfDeafened; }
    }
    /**
     * loadChannels keeps only types 2 and 13; parseChannel uses 2 when the reply has no type.
     */
    public record VoiceChannel(String id, String name, int type, java.util.List<VoiceMember> voiceStates) {
        public String getId() { return id; } public String getName() { return name; } public int getType() { return type; }
        public java.util.List<VoiceMember> getVoiceStates() { return voiceStates; }
    }

    /**
     * Replaced as a whole list, so readers always see a complete snapshot.
     */
    public static volatile java.util.List<Guild> guilds = java.util.List.of();
    /**
     * Keyed by server id; each successful loadChannels call overwrites that server's list.
     */
    public static final java.util.Map<String, java.util.List<VoiceChannel>> channelsByGuild = new ConcurrentHashMap<>();
    /**
     * Never mutated in place: voice events build a new VoiceChannel around a copied member list.
     */
    public static volatile VoiceChannel selectedChannel;
    /**
     * User ids speaking in the selected channel; cleared whenever the selected channel id changes.
     */
    public static final java.util.Set<String> speakingUsers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /**
     * Set from GET_VOICE_SETTINGS, from VOICE_SETTINGS_UPDATE events, and at once by setMuted and
     * setDeafened.
     */
    public static volatile boolean muted, deafened;
    /** True once Discord has refused the voice scopes for the current app id. */
    public static volatile boolean voiceEnabled;

    private DiscordRpc() {}

    /** Starts the IPC socket connection; the HANDSHAKE is sent before the reader starts. */
    public static void connect(String appId) {
        // Queued on the executor so the check, the teardown and the reconnect happen in order with
        // other queued work.
        executor.execute(() -> {
            // connected only becomes true after READY, so a second call for the same id that
            // arrives before READY still reconnects.
            if (connected && appId.equals(clientId)) return;
            // Closing the previous transport makes its reader thread fail its next read and exit.
            disconnect();
            clientId = appId;
            // Sets voiceEnabled for the new id from the stored file before any traffic.
            loadVoiceState(appId);
            try {
                connection = openConnection();
                if (connection == null) {
                    status = "Discord is not running";
                    return;
                }
                JsonObject handshake = new JsonObject();
                handshake.addProperty("v", 1);
                handshake.addProperty("client_id", clientId);
                // Opcode 0 is the handshake; it is written before the reader starts, and the READY
                // dispatch that follows is what handleMessage turns into connected.
                sendFrame(0, handshake);
                // Reading gets its own thread rather than the executor, because executor tasks
                // block in sendCommand on replies that only this thread delivers.
                Thread reader = new Thread(DiscordRpc::readLoop, "Useless-Discord-Reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException exception) {
                status = "Could not reach Discord";
                // Clears a connection that opened but failed during the handshake write.
                disconnect();
            }
        });
    }

    /**
     * Frame layout is a little-endian opcode, a little-endian byte length, then UTF-8 JSON; e.g.
     * {"v":1} is 7 bytes, giving a 15-byte frame. Locking on the class keeps executor requests and
     * the reader's pong replies from interleaving.
     */
    private static void sendFrame(int opcode, JsonObject payload) throws IOException {
        synchronized (DiscordRpc.class) {
            byte[] encoded = gson.toJson(payload).getBytes(StandardCharsets.UTF_8);
            java.nio.ByteBuffer packet = java.nio.ByteBuffer.allocate(8 + encoded.length)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // flip sets the limit to the frame's end so write sends exactly the frame.
            packet.putInt(opcode).putInt(encoded.length).put(encoded).flip();
            connection.write(packet);
        }
    }

    private static void readFully(java.nio.ByteBuffer buffer) throws IOException {
        IpcConnection current = connection;
        if (current == null) throw new IOException("closed");
        current.read(buffer);
    }

    /**
     * Repeats header then body until the connection closes, Discord sends a close frame, or any
     * read, parse or handler step throws.
     */
    private static void readLoop() {
        try {
            while (connection != null && connection.isOpen()) {
                java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                readFully(header);
                header.flip();
                int opcode = header.getInt();
                // The second header int is the body length, and the buffer is allocated at exactly
                // that size.
                java.nio.ByteBuffer body = java.nio.ByteBuffer.allocate(header.getInt());
                readFully(body);
                // The backing array is exactly the body, so the whole array is decoded.
                JsonObject packet = gson.fromJson(new String(body.array(), StandardCharsets.UTF_8), JsonObject.class);
                // Opcode 2 is Discord closing the connection; its message, if any, goes into
                // status.
                if (opcode == 2) {
                    status = "Discord closed the connection: " + (packet.has("message") ? packet.get("message").getAsString() : "");
                    break;
                }
                if (opcode == 3) {
                    // Opcode 3 is a ping, answered by sending the same payload back as opcode 4.
                    sendFrame(4, packet);
                    continue;
                }
                handleMessage(packet);
            }
        } catch (Exception ignored) {
            // A drop is reported only if READY had been seen; otherwise the status already set
            // stays.
            if (connected) status = "Disconnected from Discord";
        }
        // Runs on every exit path, including the break after a close frame.
        connected = authorized = false;
    }

    private static void handleMessage(JsonObject message) {
        // A missing cmd becomes an empty string, and an evt that is missing or JSON null counts as
        // no event.
        String command = message.has("cmd") ? message.get("cmd").getAsString() : "";
        String event = message.has("evt") && !message.get("evt").isJsonNull() ? message.get("evt").getAsString() : null;

        if ("DISPATCH".equals(command) && "READY".equals(event)) {
            connected = true;
            status = "Connected";
            // restoreSession is queued rather than run here because it blocks on replies that this
            // reader thread must deliver.
            executor.execute(DiscordRpc::restoreSession);
            return;
        }
        if ("DISPATCH".equals(command)) {
            handleEvent(event, message.getAsJsonObject("data"));
            return;
        }
        // Replies are matched by nonce; a reply whose nonce is unknown or was already removed is
        // dropped.
        if (message.has("nonce") && !message.get("nonce").isJsonNull()) {
            CompletableFuture<JsonObject> future = pendingRequests.remove(message.get("nonce").getAsString());
            if (future != null) {
                if ("ERROR".equals(event)) {
                    // An ERROR event fails the waiting sendCommand with the data.message text,
                    // which callers put into status or inspect, as authorize does for
                    // invalid_scope.
                    future.completeExceptionally(new IOException(message.getAsJsonObject("data").get("message").getAsString()));
                } else {
                    // A missing or non-object data field becomes an empty object, so callers never
                    // get null; refreshVoiceState reads an object without an id as no channel.
                    future.complete(message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject());
                }
            }
        }
    }

    /**
     * Blocks until the reply arrives, so it must never run on the reader thread, which is the only
     * thread that delivers replies.
     */
    private static JsonObject sendCommand(String command, JsonObject args, String event) throws Exception {
        String nonce = UUID.randomUUID().toString();
        JsonObject request = new JsonObject();
        request.addProperty("cmd", command);
        request.add("args", args == null ? new JsonObject() : args);
        if (event != null) request.addProperty("evt", event);
        request.addProperty("nonce", nonce);

        CompletableFuture<JsonObject> future = new CompletableFuture<>();
        // Registered before the frame is sent so that even a very fast reply finds its future.
        pendingRequests.put(nonce, future);
        sendFrame(1, request);
        // AUTHORIZE waits up to 300 seconds for the user to confirm in Discord, and other commands
        // wait 15. An ERROR reply surfaces as an ExecutionException whose message includes the
        // wrapped IOException text.
        return future.get("AUTHORIZE".equals(command) ? 300L : 15L, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Closing makes a blocked or polling read fail, so readLoop exits, and the flags drop at once.
     */
    public static void disconnect() {
        try {
            if (connection != null) connection.close();
        } catch (IOException ignored) {
        }
        connection = null;
        connected = authorized = false;
    }

    /** Runs the OAuth first-run exchange and stores the refresh token locally. */
    public static void authorize() {
        // Requires the READY state; without it only status changes.
        executor.execute(() -> {
            try {
                if (!connected) {
                    status = "Discord is not connected";
                    return;
                }

                status = "Confirm in your Discord app ...";
                JsonObject authorizeArgs = new JsonObject();
                authorizeArgs.addProperty("client_id", clientId);
                JsonArray scopes = new JsonArray();
                for (String scope : SCOPES) scopes.add(scope);
                authorizeArgs.add("scopes", scopes);

                // PKCE: 48 random bytes become a 64-character base64url verifier. Its SHA-256
                // digest, base64url without padding, is the challenge sent now, and the verifier
                // itself goes only to the token endpoint.
                byte[] verifierBytes = new byte[48];
                new java.security.SecureRandom().nextBytes(verifierBytes);
                String verifier = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(verifierBytes);
                byte[] challengeBytes = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII));
                authorizeArgs.addProperty("code_challenge", java.util.Base64.getUrlEncoder()
                    .withoutPadding().encodeToString(challengeBytes));
                authorizeArgs.addProperty("code_challenge_method", "S256");

                // Blocks up to 300 seconds while the user confirms in Discord.
                JsonObject authorized = sendCommand("AUTHORIZE", authorizeArgs, null);
                String code = authorized.get("code").getAsString();
                JsonObject token = requestToken("grant_type=authorization_code&code=" + urlEncode(code)
                    + "&redirect_uri=" + urlEncode("http://127.0.0.1") + "&code_verifier=" + urlEncode(verifier));
                // Stored before authenticate, so later connections can reuse the token through
                // restoreSession even if this authenticate fails.
                storeToken(token);
                authenticate(token.get("access_token").getAsString());
            } catch (Exception exception) {
                // An invalid_scope message from any step here sets voiceEnabled and records this
                // id in voiceDeniedFile instead of reporting a failure.
                if (String.valueOf(exception.getMessage()).contains("invalid_scope")) {
                    setVoiceEnabled(true);
                    status = "Rich Presence active";
                } else {
                    status = "Authorization failed: " + exception.getMessage();
                }
            }
        });
    }

    public static void loadVoiceState(String application) {
        try {
            // True only when the file exists and its trimmed text equals this id; e.g. file text
            // "123\n" with id "123" gives true, and a read failure gives false.
            voiceEnabled = java.nio.file.Files.exists(voiceDeniedFile)
                && java.nio.file.Files.readString(voiceDeniedFile).trim().equals(application);
        } catch (IOException ignored) {
            voiceEnabled = false;
        }
    }

    public static void setVoiceEnabled(boolean enabled) {
        voiceEnabled = enabled;
        try {
            // Writes the id in use, so only a later loadVoiceState for that same id reads true.
            if (enabled) java.nio.file.Files.writeString(voiceDeniedFile, clientId == null ? "" : clientId);
            else java.nio.file.Files.deleteIfExists(voiceDeniedFile);
        } catch (IOException exception) {
            net.torrizo.uselessclient.UselessClient.LOGGER.warn("Could not store Discord voice state: {}", exception.getMessage());
        }
    }

    private static String urlEncode(String value) {
        // Form encoding in UTF-8, so spaces become '+' and reserved characters become percent
        // escapes.
        return java.net.URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static JsonObject requestToken(String grant) throws Exception {
        // grant is the rest of the form body and client_id is put in front; e.g. the body becomes
        // client_id=ID&grant_type=refresh_token&refresh_token=....
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://discord.com/api/oauth2/token"))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("client_id=" + clientId + "&" + grant))
            .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // Gson returns null for an empty body, which is handled below; a body that is not JSON
        // throws and propagates to the caller.
        JsonObject json = gson.fromJson(response.body(), JsonObject.class);
        // Success needs status 200 and an access_token; otherwise error_description, or "HTTP "
        // plus the code, becomes the exception message.
        if (response.statusCode() != 200 || json == null || !json.has("access_token")) {
            String reason = json != null && json.has("error_description") ? json.get("error_description").getAsString() : "HTTP " + response.statusCode();
            net.torrizo.uselessclient.UselessClient.LOGGER.warn("Discord token exchange failed: {} {}", response.statusCode(), reason);
            throw new IOException("token exchange failed: " + reason);
        }
        return json;
    }

    private static void storeToken(JsonObject token) {
        try {
            // Expiry is stored as an absolute time; e.g. expires_in 604800 at time T ms gives
            // expires_at T + 604800000.
            JsonObject stored = new JsonObject();
            stored.addProperty("app_id", clientId);
            stored.addProperty("access_token", token.get("access_token").getAsString());
            stored.addProperty("refresh_token", token.get("refresh_token").getAsString());
            stored.addProperty("expires_at", System.currentTimeMillis() + token.get("expires_in").getAsLong() * 1000L);
            java.nio.file.Files.writeString(tokenFile, gson.toJson(stored));
            // Limits the file to its owner where POSIX attributes exist; elsewhere it keeps the
            // default permissions.
            if (tokenFile.getFileSystem().supportedFileAttributeViews().contains("posix")) {
                java.nio.file.Files.setPosixFilePermissions(tokenFile,
                    java.nio.file.attribute.PosixFilePermissions.fromString("rw-------"));
            }
        } catch (Exception exception) {
            // Failures are logged, not thrown, so sign-in goes on even if the token is not saved.
            net.torrizo.uselessclient.UselessClient.LOGGER.warn("Could not store Discord token: {}", exception.getMessage());
        }
    }

    /**
     * Runs on the executor after READY and leaves a sign-in hint in status whenever it cannot sign
     * in from the file.
     */
    private static void restoreSession() {
        try {
            if (!java.nio.file.Files.exists(tokenFile)) {
                status = "Connected - click Connect to sign in";
                return;
            }
            JsonObject stored = gson.fromJson(java.nio.file.Files.readString(tokenFile), JsonObject.class);
            // A stored token only applies to the app that issued it.
            if (!clientId.equals(stored.get("app_id").getAsString())) {
                status = "Connected - click Connect to sign in";
                return;
            }
            String accessToken = stored.get("access_token").getAsString();
            // Refreshes once the current time is within one hour of expiry or past it, i.e. once
            // now is greater than expires_at minus 3,600,000 ms.
            if (System.currentTimeMillis() > stored.get("expires_at").getAsLong() - 3600_000L) {
                JsonObject refreshed = requestToken("grant_type=refresh_token&refresh_token=" + urlEncode(stored.get("refresh_token").getAsString()));
                // Saved so the next session starts from the new refresh token.
                storeToken(refreshed);
                accessToken = refreshed.get("access_token").getAsString();
            }
            authenticate(accessToken);
        } catch (Exception exception) {
            // Any failure here, such as an unreadable file, missing fields, a rejected refresh or
            // an AUTHENTICATE error, asks the user to sign in again.
            status = "Sign-in expired - click Connect";
        }
    }

    private static void authenticate(String accessToken) throws Exception {
        JsonObject args = new JsonObject();
        args.addProperty("access_token", accessToken);
        JsonObject result = sendCommand("AUTHENTICATE", args, null);
        // The subscribe calls below block one after another, while loadGuilds and
        // refreshVoiceState are only queued and run after the current executor task ends.
        userId = result.getAsJsonObject("user").get("id").getAsString();
        authorized = true;
        status = "Signed in as " + result.getAsJsonObject("user").get("username").getAsString();
        subscribe("VOICE_CHANNEL_SELECT", null);
        subscribe("VOICE_SETTINGS_UPDATE", null);
        loadGuilds();
        refreshVoiceState();
    }

    /**
     * Failures are ignored; with a null channelId the subscription has no channel_id argument.
     */
    private static void subscribe(String event, String channelId) {
        try {
            JsonObject args = new JsonObject();
            if (channelId != null) args.addProperty("channel_id", channelId);
            sendCommand("SUBSCRIBE", args, event);
        } catch (Exception ignored) {
        }
    }

    private static void unsubscribe(String event, String channelId) {
        try {
            JsonObject args = new JsonObject();
            args.addProperty("channel_id", channelId);
            sendCommand("UNSUBSCRIBE", args, event);
        } catch (Exception ignored) {
        }
    }

    /**
     * The list is replaced only on success; on failure the previous list stays and status shows
     * the error.
     */
    public static void loadGuilds() {
        executor.execute(() -> {
            try {
                java.util.List<Guild> result = new java.util.ArrayList<>();
                // A null args becomes an empty object inside sendCommand.
                for (JsonElement element : sendCommand("GET_GUILDS", null, null).getAsJsonArray("guilds")) {
                    JsonObject guild = element.getAsJsonObject();
                    result.add(new Guild(guild.get("id").getAsString(), guild.get("name").getAsString(),
                        guild.has("icon_url") && !guild.get("icon_url").isJsonNull() ? guild.get("icon_url").getAsString() : null));
                }
                guilds = result;
            } catch (Exception exception) {
                status = "Could not load servers: " + exception.getMessage();
            }
        });
    }

    /**
     * Lists the server's channels, keeps types 2 and 13, and fetches each one again with
     * GET_CHANNEL so its entry carries voice_states; any failed fetch abandons the whole list and
     * keeps the previous one.
     */
    public static void loadChannels(String guildId) {
        executor.execute(() -> {
            try {
                JsonObject args = new JsonObject();
                args.addProperty("guild_id", guildId);
                java.util.List<VoiceChannel> result = new java.util.ArrayList<>();
                for (JsonElement element : sendCommand("GET_CHANNELS", args, null).getAsJsonArray("channels")) {
                    JsonObject channel = element.getAsJsonObject();
                    int type = channel.get("type").getAsInt();
                    if (type != 2 && type != 13) continue;
                    JsonObject selectRequest = new JsonObject();
                    selectRequest.addProperty("channel_id", channel.get("id").getAsString());
                    result.add(parseChannel(sendCommand("GET_CHANNEL", selectRequest, null)));
                }
                channelsByGuild.put(guildId, result);
            } catch (Exception exception) {
                status = "Could not load channels: " + exception.getMessage();
            }
        });
    }

    /**
     * A missing voice_states gives an empty member list, and a missing type gives 2.
     */
    private static VoiceChannel parseChannel(JsonObject channel) {
        java.util.List<VoiceMember> members = new java.util.ArrayList<>();
        if (channel.has("voice_states")) {
            for (JsonElement element : channel.getAsJsonArray("voice_states")) members.add(parseVoiceState(element.getAsJsonObject()));
        }
        return new VoiceChannel(channel.get("id").getAsString(), channel.get("name").getAsString(),
            channel.has("type") ? channel.get("type").getAsInt() : 2, members);
    }

    private static VoiceMember parseVoiceState(JsonObject state) {
        JsonObject user = state.getAsJsonObject("user");
        JsonObject voice = state.getAsJsonObject("voice_state");
        // The first present, non-null value wins; e.g. nick null and global_name "A" gives "A".
        String name = state.has("nick") && !state.get("nick").isJsonNull() ? state.get("nick").getAsString()
            : user.has("global_name") && !user.get("global_name").isJsonNull() ? user.get("global_name").getAsString() : user.get("username").getAsString();
        String avatar = user.has("avatar") && !user.get("avatar").isJsonNull() ? user.get("avatar").getAsString() : null;
        // Flags default to false when voice_state is absent.
        return new VoiceMember(user.get("id").getAsString(), name, avatar, getFlag(voice, "mute"), getFlag(voice, "deaf"), getFlag(voice, "self_mute"), getFlag(voice, "self_deaf"));
    }

    private static boolean getFlag(JsonObject object, String key) {
        // False for a null object or a missing key.
        return object != null && object.has(key) && object.get(key).getAsBoolean();
    }

    /**
     * Two requests in sequence: the selected channel first, with a resubscribe when its id
     * changed, then mute and deaf. Errors are dropped, and an error in the first request skips the
     * second.
     */
    public static void refreshVoiceState() {
        executor.execute(() -> {
            try {
                JsonObject channel = sendCommand("GET_SELECTED_VOICE_CHANNEL", null, null);
                VoiceChannel previous = selectedChannel;
                // An object without an id, such as the empty object handleMessage supplies for
                // null data, means no channel.
                selectedChannel = channel == null || !channel.has("id") ? null : parseChannel(channel);
                updateSelectedChannel(previous, selectedChannel);

                JsonObject settings = sendCommand("GET_VOICE_SETTINGS", null, null);
                muted = getFlag(settings, "mute");
                deafened = getFlag(settings, "deaf");
            } catch (Exception ignored) {
            }
        });
    }

    private static void updateSelectedChannel(VoiceChannel previous, VoiceChannel current) {
        String previousId = previous == null ? null : previous.id();
        String currentId = current == null ? null : current.id();
        // Ids alone are compared, so fresh member data for the same channel keeps the
        // subscriptions and the speaking set.
        if (Objects.equals(previousId, currentId)) return;
        // The ids in the set belong to the old channel.
        speakingUsers.clear();
        for (String event : new String[] {"VOICE_STATE_CREATE", "VOICE_STATE_UPDATE", "VOICE_STATE_DELETE",
            "SPEAKING_START", "SPEAKING_STOP"}) {
            // For each event the old channel is unsubscribed before the new one is subscribed, and
            // each call can block up to 15 seconds.
            if (previousId != null) unsubscribe(event, previousId);
            if (currentId != null) subscribe(event, currentId);
        }
    }

    public static void joinChannel(String channelId) {
        executor.execute(() -> {
            try {
                JsonObject args = new JsonObject();
                args.addProperty("channel_id", channelId);
                args.addProperty("force", true);

                sendCommand("SELECT_VOICE_CHANNEL", args, null);
                // Queues a refresh that runs after this task, picking up the new channel and its
                // members.
                refreshVoiceState();
            } catch (Exception exception) {
                status = "Could not join: " + exception.getMessage();
            }
        });
    }

    public static void leaveChannel() {
        executor.execute(() -> {
            try {
                JsonObject args = new JsonObject();
                // Gson stores a null element as JSON null, so channel_id is sent as null.
                args.add("channel_id", null);
                sendCommand("SELECT_VOICE_CHANNEL", args, null);
                refreshVoiceState();
            } catch (Exception exception) {
                status = "Could not leave: " + exception.getMessage();
            }
        });
    }

    public static void setMuted(boolean value) {
        setVoiceSetting("mute", value);
        // The flag changes at once, before the queued request runs; a failed request only shows in
        // status, and the flag keeps this value until the next settings event or refresh.
        muted = value;
    }

    public static void setDeafened(boolean value) {
        setVoiceSetting("deaf", value);
        deafened = value;
    }

    private static void setVoiceSetting(String key, boolean value) {
        executor.execute(() -> {
            try {
                JsonObject args = new JsonObject();
                args.addProperty(key, value);
                sendCommand("SET_VOICE_SETTINGS", args, null);
            } catch (Exception exception) {
                status = "Voice settings failed: " + exception.getMessage();
            }
        });
    }

    /**
     * Runs on the reader thread, so it must not block; a channel select only queues a refresh.
     */
    private static void handleEvent(String event, JsonObject data) {
        if (event == null || data == null) return;
        switch (event) {
            case "VOICE_CHANNEL_SELECT" -> refreshVoiceState();
            case "VOICE_SETTINGS_UPDATE" -> {
                muted = getFlag(data, "mute");
                deafened = getFlag(data, "deaf");
            }
            case "VOICE_STATE_CREATE", "VOICE_STATE_UPDATE", "VOICE_STATE_DELETE" -> {
                VoiceChannel current = selectedChannel;
                if (current == null) return;
                VoiceMember changed = parseVoiceState(data);
                // Copies the members, removes the changed user by id, and adds the new state back
                // unless it was deleted; e.g. an update for X in [X, Y] gives [Y, X'].
                java.util.List<VoiceMember> members = new java.util.ArrayList<>(current.voiceStates());
                members.removeIf(member -> member.id().equals(changed.id()));
                if (!"VOICE_STATE_DELETE".equals(event)) members.add(changed);
                selectedChannel = new VoiceChannel(
                    current.id(), current.name(), current.type(), members);
            }
            // Keyed by user_id from the event data.
            case "SPEAKING_START" -> speakingUsers.add(data.get("user_id").getAsString());
            case "SPEAKING_STOP" -> speakingUsers.remove(data.get("user_id").getAsString());
            default -> {
                // Other events are ignored.
            }
        }
    }

    /** Sets the Rich Presence activity; does nothing while Discord is not connected. */
    public static void setActivity(String details, String state, long startTimestampSeconds) {
        executor.execute(() -> {
            // Needs only the READY state, not sign-in; failures are dropped.
            if (!connected) return;
            try {
                JsonObject activity = new JsonObject();
                activity.addProperty("details", details);
                activity.addProperty("state", state);
                JsonObject timestamps = new JsonObject();
                timestamps.addProperty("start", startTimestampSeconds);
                activity.add("timestamps", timestamps);
                JsonObject assets = new JsonObject();
                assets.addProperty("large_image", "logo");
                assets.addProperty("large_text", "Useless Client");
                activity.add("assets", assets);

                JsonObject args = new JsonObject();
                // Sends this process's pid with the activity.
                args.addProperty("pid", ProcessHandle.current().pid());
                args.add("activity", activity);
                sendCommand("SET_ACTIVITY", args, null);
            } catch (Exception ignored) {
                // Presence is best-effort.
            }
        });
    }

    public static void runOnMainThread(Runnable task) {
        // Passes the task to the execute method of the object method_1551 returns.
        class_310.method_1551().execute(task);
    }
}
