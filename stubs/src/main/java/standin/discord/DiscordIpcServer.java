// Stand-in for the Discord desktop app's local RPC socket (discord-ipc-0): IPC framing, READY, command replies by nonce, voice events.
package standin.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One user ("100"), one guild ("200") with a text channel, a voice channel "Lounge" (member Alex, "101") and a stage.
 * Every request is printed as {@code [discord] CMD args}. Usage: {@code java standin.discord.DiscordIpcServer [socket path]}
 * (default {@code $XDG_RUNTIME_DIR/discord-ipc-0}, else {@code /tmp/discord-ipc-0}); standard input lines
 * {@code speak|quiet <user id>} and {@code event <EVT> <json>} push events to the connected client.
 */
public final class DiscordIpcServer implements Closeable {
    public static final String USER_ID = "100";

    private final Path path;
    private final ServerSocketChannel server;
    private final List<JsonObject> activities = new CopyOnWriteArrayList<>();
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private volatile SocketChannel client;
    private volatile String clientId;
    private String selected;
    private boolean mute, deaf;

    private DiscordIpcServer(Path path) throws IOException {
        this.path = path;
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        channels.put("300", channel("300", "general", 0));
        channels.put("301", channel("301", "Lounge", 2));
        channels.put("302", channel("302", "Stage", 13));
        channels.get("301").getAsJsonArray("voice_states").add(voiceState("101", "alex", "Alex"));
        Thread accept = new Thread(this::acceptLoop, "discord-ipc-standin");
        accept.setDaemon(true);
        accept.start();
    }

    public static DiscordIpcServer start(Path path) throws IOException {
        return new DiscordIpcServer(path);
    }

    /** Where DiscordRpc looks first: $XDG_RUNTIME_DIR, else /tmp. */
    public static Path defaultPath() {
        return Path.of(Objects.requireNonNullElse(System.getenv("XDG_RUNTIME_DIR"), "/tmp"), "discord-ipc-0");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        DiscordIpcServer ipc = start(args.length > 0 ? Path.of(args[0]) : defaultPath());
        System.out.println("[discord] listening on " + ipc.path);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 3);
            switch (words[0]) {
                case "speak", "quiet" -> ipc.push(words[0].equals("speak") ? "SPEAKING_START" : "SPEAKING_STOP", object("user_id", words[1]));
                case "event" -> ipc.push(words[1], JsonParser.parseString(words[2]).getAsJsonObject());
                default -> System.out.println("[discord] ? speak|quiet <user id>, event <EVT> <json>");
            }
        }
        Thread.currentThread().join();
    }

    /** The activities SET_ACTIVITY brought, oldest first. */
    public List<JsonObject> activities() {
        return List.copyOf(activities);
    }

    public String clientId() {
        return clientId;
    }

    /** Sends a DISPATCH event to the connected client. */
    public void push(String event, JsonObject data) throws IOException {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "DISPATCH");
        frame.addProperty("evt", event);
        frame.add("data", data);
        frame.add("nonce", JsonNull.INSTANCE);
        send(1, frame);
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
        Files.deleteIfExists(path);
    }

    private void acceptLoop() {
        try {
            while (server.isOpen()) {
                SocketChannel accepted = server.accept();
                client = accepted;
                Thread reader = new Thread(() -> serve(accepted), "discord-ipc-standin-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException closed) {
            // Closed by close().
        }
    }

    private void serve(SocketChannel channel) {
        try (channel) {
            while (true) {
                ByteBuffer header = read(channel, 8);
                int opcode = header.getInt();
                JsonObject body = JsonParser.parseString(new String(read(channel, header.getInt()).array(), StandardCharsets.UTF_8)).getAsJsonObject();
                switch (opcode) {
                    case 0 -> handshake(body);
                    case 1 -> send(1, reply(body));
                    case 3 -> send(4, body);
                    case 2 -> { return; }
                    default -> { }
                }
            }
        } catch (IOException | RuntimeException gone) {
            // The client went away.
        }
    }

    private void handshake(JsonObject body) throws IOException {
        // The v field of the handshake is never read, while Discord refuses protocol versions it
        // does not support.
        clientId = body.has("client_id") ? body.get("client_id").getAsString() : "";
        System.out.println("[discord] HANDSHAKE client_id=" + clientId);
        if (clientId.isEmpty()) {
            JsonObject close = object("message", "Invalid Client ID");
            close.addProperty("code", 4000);
            send(2, close);
            return;
        }
        // READY here carries only v and user; Discord's READY also holds a config object with its
        // endpoints.
        JsonObject data = new JsonObject();
        data.addProperty("v", 1);
        data.add("user", user(USER_ID, "standin", "Stand-in"));
        push("READY", data);
    }

    private synchronized JsonObject reply(JsonObject request) throws IOException {
        String cmd = request.get("cmd").getAsString();
        JsonObject args = request.has("args") && request.get("args").isJsonObject() ? request.getAsJsonObject("args") : new JsonObject();
        String evt = request.has("evt") && !request.get("evt").isJsonNull() ? request.get("evt").getAsString() : null;
        System.out.println("[discord] " + cmd + (evt == null ? "" : " " + evt) + " " + args);
        JsonElement data = new JsonObject();
        // No command here checks for a prior AUTHENTICATE or its scopes, whereas Discord refuses
        // most of them, such as GET_GUILDS or SUBSCRIBE, until the client has authenticated.
        switch (cmd) {
            case "SET_ACTIVITY" -> {
                JsonObject activity = args.getAsJsonObject("activity");
                activities.add(activity);
                data = activity;
            }
            // Answers with a fixed code at once; Discord first asks the user to approve the
            // application in its own window.
            case "AUTHORIZE" -> data = object("code", "standin-code");
            // Ignores the access_token argument and always answers with the same user; Discord
            // checks the token and also returns the application, scopes and expiry.
            case "AUTHENTICATE" -> ((JsonObject) data).add("user", user(USER_ID, "standin", "Stand-in"));
            // Any event name is accepted here, while Discord answers an unknown event with an
            // error.
            case "SUBSCRIBE", "UNSUBSCRIBE" -> {
                String key = evt + (args.has("channel_id") ? ":" + args.get("channel_id").getAsString() : "");
                if (cmd.equals("SUBSCRIBE")) subscriptions.add(key); else subscriptions.remove(key);
                data = object("evt", evt);
            }
            case "GET_GUILDS" -> {
                JsonObject guild = object("id", "200");
                guild.addProperty("name", "Stand-in Guild");
                guild.add("icon_url", JsonNull.INSTANCE);
                JsonArray guilds = new JsonArray();
                guilds.add(guild);
                ((JsonObject) data).add("guilds", guilds);
            }
            case "GET_CHANNELS" -> {
                JsonArray list = new JsonArray();
                channels.values().forEach(c -> {
                    JsonObject brief = object("id", c.get("id").getAsString());
                    brief.add("name", c.get("name"));
                    brief.add("type", c.get("type"));
                    list.add(brief);
                });
                ((JsonObject) data).add("channels", list);
            }
            case "GET_CHANNEL" -> data = channels.getOrDefault(args.get("channel_id").getAsString(), new JsonObject());
            case "GET_SELECTED_VOICE_CHANNEL" -> data = selected == null ? JsonNull.INSTANCE : channels.get(selected);
            case "GET_VOICE_SETTINGS" -> data = voiceSettings();
            case "SET_VOICE_SETTINGS" -> {
                if (args.has("mute")) mute = args.get("mute").getAsBoolean();
                if (args.has("deaf")) deaf = args.get("deaf").getAsBoolean();
                data = voiceSettings();
                pushSubscribed("VOICE_SETTINGS_UPDATE", null, voiceSettings());
            }
            case "SELECT_VOICE_CHANNEL" -> {
                String id = !args.has("channel_id") || args.get("channel_id").isJsonNull() ? null : args.get("channel_id").getAsString();
                if (id != null && !channels.containsKey(id)) return error(request, 4006, "Invalid channel id: " + id);
                data = select(id);
            }
            default -> {
                return error(request, 4000, "Unknown command " + cmd);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("cmd", cmd);
        reply.add("evt", JsonNull.INSTANCE);
        reply.add("nonce", request.get("nonce"));
        reply.add("data", data);
        return reply;
    }

    private JsonElement select(String channelId) throws IOException {
        if (selected != null) {
            JsonArray states = channels.get(selected).getAsJsonArray("voice_states");
            for (int i = states.size() - 1; i >= 0; i--) {
                JsonObject state = states.get(i).getAsJsonObject();
                if (state.getAsJsonObject("user").get("id").getAsString().equals(USER_ID)) {
                    states.remove(i);
                    pushSubscribed("VOICE_STATE_DELETE", selected, state);
                }
            }
        }
        selected = channelId;
        JsonObject event = object("guild_id", "200");
        event.addProperty("channel_id", channelId);
        pushSubscribed("VOICE_CHANNEL_SELECT", null, event);
        if (channelId == null) return JsonNull.INSTANCE;
        JsonObject me = voiceState(USER_ID, "standin", "Stand-in");
        channels.get(channelId).getAsJsonArray("voice_states").add(me);
        pushSubscribed("VOICE_STATE_CREATE", channelId, me);
        return channels.get(channelId);
    }

    private void pushSubscribed(String event, String channelId, JsonObject data) throws IOException {
        if (subscriptions.contains(event + (channelId == null ? "" : ":" + channelId))) push(event, data);
    }

    private static JsonObject error(JsonObject request, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.add("cmd", request.get("cmd"));
        reply.addProperty("evt", "ERROR");
        reply.add("nonce", request.get("nonce"));
        JsonObject data = object("message", message);
        data.addProperty("code", code);
        reply.add("data", data);
        return reply;
    }

    /**
     * Only mute and deaf are kept; Discord's voice settings also hold input, output, mode and
     * further fields.
     */
    private JsonObject voiceSettings() {
        JsonObject settings = new JsonObject();
        settings.addProperty("mute", mute);
        settings.addProperty("deaf", deaf);
        return settings;
    }

    private static JsonObject channel(String id, String name, int type) {
        JsonObject channel = object("id", id);
        channel.addProperty("name", name);
        channel.addProperty("type", type);
        channel.addProperty("guild_id", "200");
        channel.add("voice_states", new JsonArray());
        return channel;
    }

    private static JsonObject voiceState(String id, String username, String globalName) {
        JsonObject state = new JsonObject();
        state.add("nick", JsonNull.INSTANCE);
        state.add("user", user(id, username, globalName));
        JsonObject voice = new JsonObject();
        for (String flag : new String[] {"mute", "deaf", "self_mute", "self_deaf"}) voice.addProperty(flag, false);
        state.add("voice_state", voice);
        return state;
    }

    private static JsonObject user(String id, String username, String globalName) {
        JsonObject user = object("id", id);
        user.addProperty("username", username);
        user.addProperty("global_name", globalName);
        user.add("avatar", JsonNull.INSTANCE);
        return user;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static ByteBuffer read(SocketChannel channel, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) throw new IOException("closed");
        }
        return buffer.flip();
    }

    private void send(int opcode, JsonObject payload) throws IOException {
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(opcode).putInt(body.length).put(body).flip();
        SocketChannel channel = client;
        if (channel == null) throw new IOException("no client");
        synchronized (this) {
            while (frame.hasRemaining()) channel.write(frame);
        }
    }
}
