package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.torrizo.uselessclient.TestGame;

import standin.relay.RelayServer;

/**
 * Another player on the Useless Network: a bare WebSocket client speaking the relay protocol. The static part runs the
 * relay stand-in for a test class and keeps the shared game connected to it.
 */
final class RelayPeer implements WebSocket.Listener {
    static final Gson GSON = new Gson();
    static RelayServer relay;
    /**
     * The uuid the game uses on the relay: the id of the current session's profile.
     */
    static UUID me;

    /** Starts the relay and connects the game to it; desktop notices off (they need the game window). */
    static void startRelay() throws Exception {
        relay = RelayServer.start(0);
        me = TestGame.client().method_1548().method_44717();
        ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
        settings.network.setValue(true);
        settings.networkUrl.setValue(relay.url());
        NetworkSync.reconnect();
        until(NetworkSync::isConnected);
        // Desktop notices are switched off only once the connection is up.
        ModuleManager.getModule(SocialModule.class).messageDesktop.setValue(false);
    }

    static void stopRelay() throws Exception {
        ModuleManager.getModule(ClientSettings.class).network.setValue(false);
        // One tick lets the client act on the network being switched off before the relay stops.
        TestGame.tick(1);
        relay.stop();
    }

    /** Ticks the client until the condition holds (at most 10 s). */
    static void until(BooleanSupplier condition) {
        TestGame.until("network: " + NetworkSync.statusMessage, condition, 10);
    }

    static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value, so json("uuid", id, "text", "hi") gives an object
        // with the two properties. An odd count throws ArrayIndexOutOfBoundsException, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    static NetworkSync.Friend friend(UUID id) {
        // Returns null when the game has no friend with that id.
        return NetworkSync.friends.stream().filter(f -> f.id().equals(id)).findFirst().orElse(null);
    }

    final String name;
    final UUID id = UUID.randomUUID();
    /**
     * Copy-on-write lists, because listener callbacks append on the HTTP client's thread while the
     * test thread reads and removes entries.
     */
    final List<JsonObject> got = new CopyOnWriteArrayList<>();
    final List<ByteBuffer> frames = new CopyOnWriteArrayList<>();
    /**
     * Collects the parts of one text message until the part marked last arrives; it is used only
     * from onText.
     */
    final StringBuilder text = new StringBuilder();
    WebSocket ws;

    RelayPeer(String name) {
        this.name = name;
        connect();
    }

    void connect() {
        // join blocks until the socket is open, so the hello can be sent right away.
        ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(relay.url()), this).join();
        send("hello", "uuid", id, "name", name);
        await("welcome");
    }

    void send(String type, Object... pairs) {
        JsonObject o = json(pairs);
        // type is added after the pairs, so it replaces any "type" key that was passed in.
        o.addProperty("type", type);
        ws.sendText(o.toString(), true).join();
    }

    JsonObject await(String type) {
        return await(type, o -> true);
    }

    /** The first message of that type which matches, taken out of what arrived (waiting for it). */
    JsonObject await(String type, Predicate<JsonObject> match) {
        Predicate<JsonObject> wanted = o -> o.get("type").getAsString().equals(type) && match.test(o);
        until(() -> got.stream().anyMatch(wanted));
        JsonObject o = got.stream().filter(wanted).findFirst().orElseThrow();
        // The matched message is removed, so a second await for the same type waits for the next
        // message of that type.
        got.remove(o);
        return o;
    }

    /** A friend request from this peer, accepted by the game; online once the relay reports it. */
    void befriend() {
        send("friend_request", "to", me);
        // The game must hold the incoming request before it can accept it.
        until(() -> NetworkSync.incomingRequests.stream().anyMatch(f -> f.id().equals(id)));
        NetworkSync.acceptFriendRequest(id);
        until(() -> friend(id) != null && friend(id).online());
    }

    /** The game's party (the game leading) with this peer in it. */
    void joinParty() {
        NetworkSync.inviteToParty(id);
        send("party_join", "to", me, "party", await("party_invite").get("party").getAsString());
        // Two members means the game, as leader, and this peer.
        until(() -> NetworkSync.party.members().size() == 2);
    }

    @Override
    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
        text.append(data);
        if (last) {
            got.add(JsonParser.parseString(text.toString()).getAsJsonObject());
            text.setLength(0);
        }
        // Without this request for the next message, the listener would receive nothing further.
        ws.request(1);
        return null;
    }

    @Override
    public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
        // The data is copied into a buffer owned by the list and flipped, so readers start at
        // position 0.
        frames.add(ByteBuffer.allocate(data.remaining()).put(data).flip());
        ws.request(1);
        return null;
    }
}
