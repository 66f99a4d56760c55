/*
 * Keeps one relay connection alive and mirrors social state into static fields that screens read.
 * tick drives everything on the client thread: it reloads the per-player friends file, connects
 * once the backoff has passed, and drains the inbox that Link's listener threads fill, passing
 * each message to handle. It posts presence, the watch list, the scan report and the look only
 * when their text differs from what was last sent. Every send goes through queue, which chains
 * sends so only one is outstanding. A lost connection arrives as a "_closed" message in the same
 * inbox, so the reset runs on the client thread after the messages already queued.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_638;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Client of the Useless Network relay: friends and presence, direct messages, parties, calls, voice
 * and stream state, world invites, emotes, cosmetics, badges, profile share codes, translation and the
 * assistant. One WebSocket (JSON text messages, binary voice/video frames); what arrives is handled on
 * the client thread in {@link #tick()}, except binary frames, which go straight to VoiceChat and
 * ScreenStream. Parties and calls are held by their leader / owner, who sends the new state to every
 * member after each change.
 */
public final class NetworkSync {

    /**
     * Component names match the JSON keys of presence messages and of the friends file; the extra
     * accessors return the same fields under other names.
     */
    public record Friend(UUID id, String name, boolean online, @Nullable String server, String status, long lastSeen) {
        public UUID uuid() { return id; }
        public UUID getUuid() { return id; }
        public boolean isOnline() { return online; }
        public String getName() { return name; }
        public @Nullable String getServer() { return server; }
        public String getStatus() { return status; }
    }

    /**
     * Built from "party" messages and sent by setParty; leaderId decides who may change it, and
     * invited lists players asked who have not joined.
     */
    public record Party(String id, UUID leaderId, List<Friend> members, List<Friend> invited) {
        public boolean isLeader(UUID uuid) { return leaderId.equals(uuid); }
        public UUID leader() { return leaderId; }
        public List<Friend> invites() { return invited; }
    }

    public record PartyInvite(String partyId, UUID inviterId, String inviterName) {}

    public record WorldInvite(UUID hostId, String hostName, String worldName, String address) {
        public String name() { return hostName; }
        public String world() { return worldName; }
    }

    public record ChatMessage(UUID senderId, String text, long time) {
        public UUID sender() { return senderId; }
    }

    public record PartyMessage(UUID senderId, String senderName, String text, long time) {
        public UUID sender() { return senderId; }
    }

    /**
     * members are in the call, ringing were asked and have not answered; ownerId is the member
     * whose updates are taken.
     */
    public record Call(String id, UUID ownerId, List<Friend> members, List<Friend> ringing) {}

    /** A call ringing for me. */
    public record CallState(String callId, UUID callerId, String callerName, int otherCount, long startedAt) {
        public long getStartedAt() { return startedAt; }
        public String getTitle() { return callId; }
        public UUID getPeerId() { return callerId; }
        public String getName() { return callerName; }
        public int getExtraCount() { return otherCount; }
    }

    /** Voice status of one member of the party or call room; watching = whose stream it watches. */
    public record VoiceState(boolean inVoice, boolean muted, boolean deafened, boolean live, @Nullable UUID watching) {
        public boolean isInVoice() { return inVoice; }
        public boolean connected() { return inVoice; }
        public boolean isConnected() { return inVoice; }
        public boolean isMuted() { return muted; }
        public boolean streaming() { return live; }
        public boolean isVideoEnabled() { return live; }
        public @Nullable UUID getOwnerUuid() { return watching; }
    }

    /**
     * Screens read these lists while the client thread edits them; copy-on-write keeps iteration
     * from failing during replaceAll or removeIf.
     */
    public static final List<Friend> friends = new CopyOnWriteArrayList<>();
    public static final List<Friend> incomingRequests = new CopyOnWriteArrayList<>();
    public static final List<Friend> outgoingRequests = new CopyOnWriteArrayList<>();
    /**
     * Compound steps, such as the duplicate check in handle and takeInvite, lock the list itself.
     */
    public static final List<PartyInvite> partyInvites = Collections.synchronizedList(new ArrayList<>());
    public static final List<WorldInvite> worldInvites = Collections.synchronizedList(new ArrayList<>());
    /**
     * Always replaced whole, never edited; methods copy it to a local first so one method sees a
     * single state.
     */
    public static volatile @Nullable Party party;
    /** The invite I accepted last, whose inviter's party state I take while I have no party. */
    private static volatile @Nullable PartyInvite joining;
    public static final List<PartyMessage> partyMessages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Party chat messages received since leftParty last reset it; getUnreadCount adds it in.
     */
    public static int partyUnread;
    public static final Map<UUID, List<ChatMessage>> directMessages = new ConcurrentHashMap<>();
    public static final Map<UUID, Integer> unreadCounts = new ConcurrentHashMap<>();
    public static volatile @Nullable Call call;
    /**
     * 0 means the timer has not started: callPlayer resets it, and the owner sets it when a second
     * member joins.
     */
    public static long callStartTime;
    /** Incoming call still ringing; CallOverlay declines it after its timeout. */
    public static volatile @Nullable CallState activeCall;
    public static String statusMessage = "Offline";
    /** Outcome of the last share / import; shown over the profile screen's own status until cleared. */
    public static String lastStatus = "";
    public static final List<String> statuses = List.of("online", "away", "busy", "invisible");

    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Filled from WebSocket listener threads and drained only in tick, so handle always runs on
     * the client thread.
     */
    private static final Queue<JsonObject> inbox = new ConcurrentLinkedQueue<>();
    /**
     * Voice state per player for each room; sendVoice also stores my own entry here.
     */
    private static final Map<UUID, VoiceState> partyVoice = new ConcurrentHashMap<>();
    private static final Map<UUID, VoiceState> callVoice = new ConcurrentHashMap<>();
    private static final Map<UUID, String> names = new ConcurrentHashMap<>();
    private static final Map<UUID, JsonObject> profiles = new ConcurrentHashMap<>();
    /**
     * Time of the last profile_request per player; fetchProfile asks at most once a minute.
     */
    private static final Map<UUID, Long> profileRequests = new ConcurrentHashMap<>();
    /**
     * Stream frames handed to the socket and not yet completed; sendFrame refuses new ones at 2.
     */
    private static final AtomicInteger framesInFlight = new AtomicInteger();
    private static volatile @Nullable WebSocket socket;
    /**
     * The current listener; every callback checks link == this, so events from a replaced or
     * dropped connection are ignored.
     */
    private static volatile @Nullable Link link;
    /**
     * Set only by the relay's welcome message; isConnected needs it as well as a socket.
     */
    private static volatile boolean welcomed;
    /** Whether this connection has reported the anti-cheat scan yet. */
    private static boolean reported;
    /**
     * Tail of the send chain; each new send waits for the one before it.
     */
    private static CompletableFuture<?> sendChain = CompletableFuture.completedFuture(null);
    /**
     * After each close, backoff doubles from 2 s up to a cap: 2, 4, 8, 16, then 30 s.
     */
    private static long backoff = 2000, nextAttempt, welcomeTime, lastActive;
    /**
     * urlIndex picks from urls() in turn; ticks counts connected ticks so the look is checked
     * every 20th one.
     */
    private static int urlIndex, ticks;
    private static double lastMouse;
    private static @Nullable UUID loadedFor;
    /**
     * sentWatch, sentLook and sentVoice are cleared on welcome so a new connection sends them
     * again; sentPresence is set in connect, because the hello already carries presence.
     */
    private static String sentPresence = "", sentWatch = "", sentLook = "", sentVoice = "";
    private static VoiceChat.@Nullable ChatMode voiceRoom;
    private static boolean live;
    private static @Nullable UUID watching;
    private static int streamWidth, streamHeight, streamFps;

    private NetworkSync() {}

    // ---- connection -----------------------------------------------------------------------

    public static boolean isEnabled() {
        ClientSettings settings = UselessClient.getPlayerState();
        // The anti-cheat lock holds once the relay has judged the scan's findings, which it needs the connection for.
        return settings != null && settings.network.getValue() && !(AntiCheat.isMultiplayerLocked() && AntiCheat.getBanState() != null);
    }

    public static boolean isConnected() {
        // socket is set on open and welcomed only after the relay's welcome, so an open socket
        // alone does not count as connected.
        return socket != null && welcomed;
    }

    /** Every client tick: connects or reconnects, handles what arrived, sends presence, watch list and cosmetics when they change. */
    public static void tick() {
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        // Friends are stored per account, so a change of account reloads them before anything else
        // runs.
        if (!me().equals(loadedFor)) load();
        // Folds both readings into one number (the first times 100003 plus the second) so a change
        // in either one is caught.
        double mouse = mc.field_1729.method_68879(mc.method_22683()) * 100_003 + mc.field_1729.method_68883(mc.method_22683());
        // lastActive feeds Auto Away in currentStatus; it is seeded on the first tick.
        if (mouse != lastMouse || lastActive == 0) { lastMouse = mouse; lastActive = now; }
        if (!isEnabled()) {
            // Drops only while a link exists, so the off state does not clear party and call again
            // on every tick.
            if (link != null) drop();
            statusMessage = "Offline: the Useless Network is off (Client Settings)";
        } else if (link == null && now >= nextAttempt) {
            connect();
        }
        // Messages are handled one by one; a malformed one is logged and skipped so the rest still
        // run.
        for (JsonObject message; (message = inbox.poll()) != null; ) {
            try {
                handle(message, now);
            } catch (RuntimeException e) {
                UselessClient.LOGGER.warn("Bad network message {}", message, e);
            }
        }
        if (isConnected()) {
            // Status and server form one string, so a change in either sends a single update.
            String presence = currentStatus() + "|" + currentServer();
            if (!presence.equals(sentPresence)) {
                sentPresence = presence;
                post(msg("status", "status", currentStatus(), "server", currentServer()));
            }
            // TreeSet sorts the ids, so the same set always prints the same string and only real
            // changes are posted.
            Set<UUID> watch = new TreeSet<>();
            Stream.of(friends, incomingRequests, outgoingRequests).forEach(list -> list.forEach(f -> watch.add(f.id())));
            Party p = party;
            if (p != null) p.members().forEach(f -> watch.add(f.id()));
            Call c = call;
            if (c != null) c.members().forEach(f -> watch.add(f.id()));
            // My own id is never watched.
            watch.remove(me());
            if (!watch.toString().equals(sentWatch)) {
                sentWatch = watch.toString();
                post(msg("watch", "uuids", watch));
            }
            // Sent once per connection; welcome resets reported.
            if (!reported && AntiCheat.isScanDone()) {
                reported = true;
                post(msg("anticheat", "session", AntiCheat.sessionId, "mods", AntiCheat.getModHashes(), "violations", AntiCheat.allViolations(),
                        "banned", AntiCheat.isPermanentlyBanned(), "strikes", AntiCheat.getStrikes()));
            }
            if (ticks++ % 20 == 0) {
                JsonObject look = CosmeticsModule.buildSyncJson();
                if (!look.toString().equals(sentLook)) {
                    sentLook = look.toString();
                    post(msg("cosmetics", "look", look));
                }
            }
        }
        // Runs even while offline or disabled.
        PlayerBadges.refreshBadges();
    }

    /** Drops the connection and connects again at once. */
    public static void reconnect() {
        // drop also clears party and call through goOffline. inbox.clear discards a "_closed"
        // still waiting from the old link, so that it cannot push nextAttempt back.
        drop();
        inbox.clear();
        backoff = 2000;
        nextAttempt = 0;
    }

    private static List<String> urls() {
        ClientSettings settings = UselessClient.getPlayerState();
        String url = settings == null ? "" : settings.networkUrl.getValue().trim();
        // An empty setting falls back to two built-in addresses tried in turn; an address that is
        // set is the only one used.
        return url.isEmpty() ? List.of(ServerUrls.RELAY_URL, ServerUrls.LOCAL_RELAY_URL) : List.of(url);
    }

    private static void connect() {
        List<String> urls = urls();
        // urlIndex grows after each close that came before a welcome, so with two addresses the
        // attempts alternate 0, 1, 0, and so on.
        String url = urls.get(urlIndex % urls.size());
        Link next = new Link(msg("hello", "uuid", me(), "name", myName(), "version", "1.1.0",
                "status", currentStatus(), "server", currentServer()));
        // Set before building so that onOpen's link check accepts this listener.
        link = next;
        // The hello already carries status and server, so tick does not resend them while they are
        // unchanged.
        sentPresence = currentStatus() + "|" + currentServer();
        statusMessage = "Connecting to " + url + " ...";
        try {
            HTTP.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(10)).buildAsync(URI.create(url), next)
                    .whenComplete((ws, error) -> {
                        // A failed connect becomes a "_closed" message that tick handles, which
                        // schedules the retry.
                        if (error != null) closed(next, reason(error));
                    });
        } catch (IllegalArgumentException e) {
            // URI.create throws IllegalArgumentException for a malformed address; this is treated
            // like a failed connect.
            closed(next, "bad address " + url);
        }
    }

    private static void drop() {
        WebSocket ws = socket;
        // link is cleared first, so callbacks from the aborted socket fail their link check.
        link = null;
        socket = null;
        welcomed = false;
        if (ws != null) ws.abort();
        goOffline();
    }

    /** What only holds while connected: presence, party, call and voice rooms. */
    private static void goOffline() {
        // Friends stay listed but show as offline with no server until presence messages update
        // them.
        friends.replaceAll(f -> new Friend(f.id(), f.name(), false, null, f.status(), f.lastSeen()));
        leftParty();
        call = null;
        activeCall = null;
        callVoice.clear();
    }

    private static void closed(@Nullable Link from, String reason) {
        // Ignored when from is no longer the current link, so a late error from an old connection
        // cannot close a new one.
        if (from != null && link == from) inbox.add(msg("_closed", "reason", reason));
    }

    /** The failure's (or its cause's) message, or its type when it has none. */
    private static String reason(Throwable error) {
        // The cause is preferred: a CompletionException wrapping a ConnectException yields the
        // ConnectException's message.
        Throwable e = error.getCause() != null ? error.getCause() : error;
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    private static final class Link implements WebSocket.Listener {
        private final JsonObject hello;
        /**
         * Text and binary messages can arrive in parts; these collect the parts until last is
         * true.
         */
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

        Link(JsonObject hello) {
            this.hello = hello;
        }

        @Override
        public void onOpen(WebSocket ws) {
            // A listener that was replaced while connecting aborts its own socket instead of
            // taking over.
            if (link != this) {
                ws.abort();
                return;
            }
            socket = ws;
            post(hello);
            // java.net.http delivers one message per request, so each callback asks for the next
            // one.
            ws.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                // Parsed here and queued for tick; text from a replaced link is dropped.
                if (link == this) inbox.add(JsonParser.parseString(text.toString()).getAsJsonObject());
                text.setLength(0);
            }
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            byte[] chunk = new byte[data.remaining()];
            data.get(chunk);
            binary.writeBytes(chunk);
            if (last) {
                // [kind][sender uuid 16][payload]: 1 = voice, 2 = stream frame.
                ByteBuffer frame = ByteBuffer.wrap(binary.toByteArray());
                binary.reset();
                // Example: a voice frame is kind 1, then 16 bytes of sender id, then the audio.
                // After get the position is past the kind byte, so ScreenStream receives sender
                // and payload.
                byte kind = frame.get();
                if (link == this && kind == 2) ScreenStream.onFrameReceived(frame);
                // More than 16 bytes left means there is audio after the sender id; the two longs
                // rebuild the UUID from its high and low halves.
                if (link == this && kind == 1 && frame.remaining() > 16) VoiceChat.onAudio(new UUID(frame.getLong(), frame.getLong()), frame);
            }
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int code, String reason) {
            // An empty close reason gets fixed text for the status line.
            closed(this, reason.isEmpty() ? "connection closed" : reason);
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            closed(this, reason(error));
        }
    }

    // ---- sending --------------------------------------------------------------------------

    /** Sends run one after another, as java.net.http.WebSocket requires; nothing is sent without a socket. */
    private static synchronized CompletableFuture<?> queue(Function<WebSocket, CompletableFuture<WebSocket>> send) {
        // Socket and link are read once here, so a send queued before a drop still goes to the old
        // socket, and its failure can only close that link.
        WebSocket ws = socket;
        Link current = link;
        if (ws == null) return CompletableFuture.completedFuture(null);
        // A failed send means the connection is gone (also when its end was missed on the reading side).
        return sendChain = sendChain.exceptionally(e -> null).thenCompose(ignored -> send.apply(ws))
                .whenComplete((ignored, error) -> {
                    if (error != null) closed(current, reason(error));
                });
    }

    private static void post(JsonObject message) {
        // true sends the whole text as one final message.
        queue(ws -> ws.sendText(message.toString(), true));
    }

    /** {type, key1, value1, ...}; values are written by Gson (UUIDs and collections included). */
    private static JsonObject msg(String type, Object... pairs) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        // Keys sit at even indexes and their values at the following odd ones; Gson turns a null
        // value into JSON null.
        for (int i = 0; i < pairs.length; i += 2) message.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return message;
    }

    /** Binary frame [kind][n][n uuids][payload from offset] for the relay to hand to each listed player. */
    private static @Nullable CompletableFuture<?> postBinary(int kind, Collection<UUID> to, byte[] payload, int offset) {
        if (to.isEmpty() || !isConnected()) return null;
        // Example: kind 2, three viewers and a 1001-byte frame at offset 1 give 2 + 48 + 1000 =
        // 1050 bytes.
        ByteBuffer frame = ByteBuffer.allocate(2 + to.size() * 16 + payload.length - offset);
        // The recipient count takes a single byte.
        frame.put((byte) kind).put((byte) to.size());
        to.forEach(u -> frame.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()));
        // flip makes the buffer readable from its start for sendBinary.
        frame.put(payload, offset, payload.length - offset).flip();
        return queue(ws -> ws.sendBinary(frame, true));
    }

    // ---- receiving ------------------------------------------------------------------------

    private static void handle(JsonObject o, long now) {
        // Every message has a type. from and name, when present, identify the sender, and time
        // defaults to the arrival time.
        String type = o.get("type").getAsString();
        UUID from = o.has("from") ? UUID.fromString(o.get("from").getAsString()) : null;
        String name = str(o, "name");
        long time = o.has("time") ? o.get("time").getAsLong() : now;
        UUID me = me();
        // Every named sender updates the name cache that getDisplayName reads.
        if (from != null && name != null) names.put(from, name);
        SocialModule social = ModuleManager.getModule(SocialModule.class);
        // Party and call are read once, so every case works on the same state even if another
        // thread replaces them.
        Party p = party;
        Call c = call;
        switch (type) {
            case "_closed" -> {
                // A close before the welcome counts as a failed address, so the next attempt moves
                // to the next URL.
                boolean wasWelcomed = welcomed;
                link = null;
                socket = null;
                welcomed = false;
                if (!wasWelcomed) urlIndex++;
                nextAttempt = now + backoff;
                // Shows the wait used for this retry, then doubles it for the next one: 2 s now, 4
                // s next time.
                statusMessage = "Offline: " + str(o, "reason") + " - retrying in " + backoff / 1000 + " s";
                backoff = Math.min(backoff * 2, 30_000);
                goOffline();
            }
            case "welcome" -> {
                // A welcome resets the backoff and clears the sent caches, so the next tick sends
                // watch list, look and scan report again.
                welcomed = true;
                backoff = 2000;
                welcomeTime = now;
                statusMessage = "Connected";
                sentWatch = "";
                sentLook = "";
                sentVoice = "";
                reported = false;
            }
            case "presence" -> {
                Friend f = GSON.fromJson(o, Friend.class);
                Friend old = find(friends, f.id());
                // Only a change from offline to online gives a notice, and none during the first 5
                // s after the welcome.
                if (old != null && !old.online() && f.online() && social != null && social.onlineNotifications.getValue() && now - welcomeTime > 5000)
                    notice("§9[Useless] §f" + f.name() + " is now online");
                // The new record replaces the old one in all three lists, so request entries also
                // show status changes.
                Stream.of(friends, incomingRequests, outgoingRequests).forEach(list -> list.replaceAll(x -> x.id().equals(f.id()) ? f : x));
                // A leader or call owner going offline ends my copy of the party or call, because
                // they hold its state.
                if (!f.online() && p != null && p.isLeader(f.id())) leftParty();
                if (!f.online() && c != null && c.ownerId().equals(f.id())) call = null;
            }
            case "badges" -> PlayerBadges.applyBadges(o.getAsJsonArray("players"));
            case "penalty" -> AntiCheat.applyPenalty(str(o, "level"), str(o, "mod"), o.get("strike").getAsInt(), o.get("max").getAsInt(),
                    o.get("banned").getAsBoolean());
            case "ban_state" -> AntiCheat.updateState(o.get("banned").getAsBoolean(), o.get("strikes").getAsInt());
            case "profile" -> {
                UUID uuid = UUID.fromString(o.get("uuid").getAsString());
                // Only an object is stored; any other look leaves the cache unchanged.
                if (o.get("look") instanceof JsonObject look) profiles.put(uuid, look);
            }
            case "share_code" -> {
                class_310.method_1551().field_1774.method_1455(str(o, "code"));
                lastStatus = "Share code " + str(o, "code") + " copied to the clipboard.";
            }
            case "share_data" -> {
                JsonObject data = ProfileManager.decodeProfile(str(o, "text"));
                lastStatus = data == null ? "Code " + str(o, "code") + " holds no valid profile."
                        : "Imported and switched to \"" + ProfileManager.createProfileFrom(
                                data.has("name") ? data.get("name").getAsString() : "Imported", data) + "\".";
            }
            case "translation" -> TranslatorChat.showTranslation(str(o, "text"), str(o, "error"));
            case "ai_reply" -> AssistantChat.handleReply(str(o, "id"), String.valueOf(str(o, "reply")),
                    o.get("actions") instanceof JsonArray actions ? actions : new JsonArray());
            case "sent" -> {
                // Confirms my friend request: the uuid found for the requested name becomes an
                // outgoing request unless it is already listed.
                if ("friend_request".equals(str(o, "ref")) && find(outgoingRequests, uuid(o)) == null && find(friends, uuid(o)) == null) {
                    outgoingRequests.add(new Friend(uuid(o), name, true, null, "online", 0L));
                    names.put(uuid(o), name);
                    save();
                }
            }
            case "error" -> {
                // Errors about sharing go to the profile screen's lastStatus; other errors go to
                // the status line, which keeps "Connected - " while online.
                if (String.valueOf(str(o, "ref")).startsWith("share")) lastStatus = str(o, "message");
                else statusMessage = (isConnected() ? "Connected - " : "") + str(o, "message");
            }
            case "friend_request" -> {
                // Blocked requests are dropped, and so are duplicates of a friend or of a pending
                // request.
                if ((social != null && social.blockFriendRequests.getValue()) || find(friends, from) != null || find(incomingRequests, from) != null) return;
                incomingRequests.add(new Friend(from, name, true, null, "online", 0L));
                save();
                notice("§9[Useless] §f" + name + " wants to be friends");
            }
            case "friend_accept" -> {
                Friend f = find(outgoingRequests, from);
                if (f == null) return;
                outgoingRequests.remove(f);
                friends.add(f);
                save();
            }
            case "friend_remove" -> {
                Stream.of(friends, incomingRequests, outgoingRequests).forEach(list -> list.removeIf(f -> f.id().equals(from)));
                save();
            }
            case "dm" -> {
                String text = str(o, "text");
                // Each sender's list is created on the first message.
                directMessages.computeIfAbsent(from, k -> new CopyOnWriteArrayList<>()).add(new ChatMessage(from, text, time));
                // merge starts the count at 1 and adds 1 after that.
                unreadCounts.merge(from, 1, Integer::sum);
                // Without the social module there are no notices, sounds or desktop pop-ups.
                if (social == null) return;
                if (social.messageNotifications.getValue()) notice("§9[Useless] §b" + name + "§f: " + text);
                if (social.messageSound.getValue()) class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
                        (class_3414) class_3417.field_14793.comp_349(), 1.5f, social.messageSoundVolume.getFloatValue()));
                if (social.messageDesktop.getValue()) DesktopNotifier.notify(name, text);
            }
            case "party_invite" -> {
                String id = str(o, "party");
                // Locked so that the duplicate check and the add happen together, in the same way
                // as takeInvite.
                synchronized (partyInvites) {
                    if (partyInvites.stream().anyMatch(i -> i.partyId().equals(id))) return;
                    partyInvites.add(new PartyInvite(id, from, name));
                }
                notice("§9[Useless] §f" + name + " invited you to a party");
            }
            case "party" -> {
                Party next = GSON.fromJson(o.get("party"), Party.class);
                boolean fromLeader = p != null && p.isLeader(from);
                PartyInvite pending = joining;
                if (next != null && find(next.members(), me) != null && (fromLeader ? p.id().equals(next.id())
                        : p == null && pending != null && pending.inviterId().equals(from) && pending.partyId().equals(next.id()))) {
                    joining = null;
                    party = next;
                    next.members().forEach(f -> names.put(f.id(), f.name()));
                    if (voiceRoom == VoiceChat.ChatMode.PARTY) updateVoice(true);
                } else if (fromLeader && p.id().equals(next != null ? next.id() : str(o, "id"))) {
                    leftParty();
                }
            }
            case "party_join", "party_decline", "party_leave" -> {
                // Only the leader edits membership, and only for its current party.
                if (p == null || !p.isLeader(me) || !p.id().equals(str(o, "party"))) return;
                List<Friend> members = without(p.members(), from);
                // A join counts only for an invited player; from is removed first so nobody is
                // listed twice.
                if (type.equals("party_join") && find(p.invited(), from) != null) members.add(new Friend(from, name, true, null, "online", 0L));
                partyVoice.remove(from);
                // from leaves the invited list in every case, and setParty sends the new state to
                // everyone.
                setParty(new Party(p.id(), me, members, without(p.invited(), from)));
            }
            case "party_chat" -> {
                // Chat for any other party is ignored.
                if (p == null || !p.id().equals(str(o, "party"))) return;
                partyMessages.add(new PartyMessage(from, name, str(o, "text"), time));
                partyUnread++;
            }
            case "party_warp" -> {
                if (p == null || !p.isLeader(from)) return;
                // "Follow", or having no social module, joins the leader's server at once; any
                // other choice only shows a notice.
                if (social == null || social.partyWarp.getValue().equals("Follow")) joinServer(str(o, "server"));
                else notice("§9[Useless] §f" + name + " warped the party to " + str(o, "server"));
            }
            case "call_invite" -> {
                if (c == null || !c.id().equals(str(o, "call")))
                    activeCall = new CallState(str(o, "call"), from, name, o.get("others").getAsInt(), now);
            }
            case "call" -> {
                Call next = GSON.fromJson(o.get("call"), Call.class);
                boolean fromOwner = c != null && c.ownerId().equals(from);
                // As with parties, only my owner's update for my own call that lists me is taken;
                // since carries the owner's start time.
                if (next != null && find(next.members(), me) != null && fromOwner && c.id().equals(next.id())) {
                    call = next;
                    callStartTime = o.get("since").getAsLong();
                    next.members().forEach(f -> names.put(f.id(), f.name()));
                    if (voiceRoom == VoiceChat.ChatMode.CALL) updateVoice(true);
                } else if (next == null || find(next.ringing(), me) == null) {
                    String id = next != null ? next.id() : str(o, "id");
                    if (fromOwner && c.id().equals(id)) {
                        call = null;
                        callVoice.clear();
                    }
                    CallState ringing = activeCall;
                    if (ringing != null && ringing.callId().equals(id)) activeCall = null;
                }
            }
            case "call_accept", "call_decline", "call_leave" -> {
                if (c == null || !c.ownerId().equals(me) || !c.id().equals(str(o, "call"))) return;
                List<Friend> members = without(c.members(), from);
                if (type.equals("call_accept") && find(c.ringing(), from) != null) members.add(new Friend(from, name, true, null, "online", 0L));
                // The timer starts when a second member joins, for example on the first accept in
                // a call that had only the owner.
                if (members.size() == 2 && callStartTime == 0) callStartTime = now;
                callVoice.remove(from);
                List<Friend> ringing = without(c.ringing(), from);
                // A call with fewer than two members and no one ringing ends, and setCall then
                // sends null to all of them.
                setCall(c, members.size() < 2 && ringing.isEmpty() ? null : new Call(c.id(), me, members, ringing));
            }
            case "voice" -> {
                VoiceState state = GSON.fromJson(o, VoiceState.class);
                // room "call" picks the call map; any other value, or none, picks the party map.
                Map<UUID, VoiceState> states = "call".equals(str(o, "room")) ? callVoice : partyVoice;
                // Leaving voice removes the entry, so getVoiceState returns null for players who
                // are out of voice.
                if (state.inVoice()) states.put(from, state);
                else states.remove(from);
                // A watched player who left voice or stopped streaming is no longer a stream
                // target.
                if (from.equals(ScreenStream.targetUuid) && !(state.inVoice() && state.live())) ScreenStream.clearTarget();
                ScreenStream.validateTarget();
            }
            case "world_invite" -> {
                worldInvites.add(new WorldInvite(from, name, str(o, "world"), str(o, "address")));
                notice("§9[Useless] §f" + name + " invited you to their world \"" + str(o, "world") + "\"");
            }
            case "emote" -> EmoteManager.setRemoteEmote(from, str(o, "id"), o.get("payload") instanceof JsonObject payload ? payload : null);
            case "music_request" -> EmoteMusic.uploadMusic(from, str(o, "hash"));
            case "music_chunk" -> EmoteMusic.receiveChunk(from, str(o, "hash"), o.get("index").getAsInt(), o.get("total").getAsInt(), str(o, "data"));
            case "location" -> {
                // Coordinates are cut to whole numbers for both the notice and the ping.
                if (social != null && social.locationNotifications.getValue())
                    notice("§9[Useless] §f" + name + " shared a location: " + (int) o.get("x").getAsDouble() + " " + (int) o.get("y").getAsDouble() + " " + (int) o.get("z").getAsDouble());
                WaypointsModule waypoints = ModuleManager.getModule(WaypointsModule.class);
                if (waypoints != null) waypoints.addTempPing(name, str(o, "dimension"),
                        (int) o.get("x").getAsDouble(), (int) o.get("y").getAsDouble(), (int) o.get("z").getAsDouble());
            }
            // Unknown types are ignored.
            default -> {}
        }
    }

    // ---- friends and messages -------------------------------------------------------------

    public static void sendFriendRequest(String name) {
        // The relay resolves the name, and its "sent" reply adds the outgoing request in handle.
        post(msg("friend_request", "toName", name));
    }

    public static void acceptFriendRequest(UUID uuid) {
        // Only a listed incoming request can be accepted; it moves to friends and is saved before
        // the relay is told.
        Friend f = find(incomingRequests, uuid);
        if (f == null) return;
        incomingRequests.remove(f);
        friends.add(f);
        save();
        post(msg("friend_accept", "to", uuid));
    }

    /** Removes a friend, declines a request to me or cancels mine, on both sides. */
    public static void removeFriend(UUID uuid) {
        Stream.of(friends, incomingRequests, outgoingRequests).forEach(list -> list.removeIf(f -> f.id().equals(uuid)));
        save();
        // Tells the other side, which removes me from its lists in the same way.
        post(msg("friend_remove", "to", uuid));
    }

    public static void markRead(UUID uuid) {
        unreadCounts.remove(uuid);
    }

    public static void sendMessage(UUID to, String text) {
        // Stored at once under my id with the local time.
        directMessages.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(new ChatMessage(me(), text, System.currentTimeMillis()));
        post(msg("dm", "to", to, "text", text));
    }

    public static int getUnreadCount() {
        // Sum of the per-friend counts plus unread party messages.
        return unreadCounts.values().stream().mapToInt(Integer::intValue).sum() + partyUnread;
    }

    public static int getPendingCount() {
        return incomingRequests.size() + partyInvites.size() + worldInvites.size() + getUnreadCount();
    }

    public static String getDisplayName(UUID uuid) {
        if (uuid.equals(me())) return myName();
        // Falls back to the first 8 characters of the uuid, for example 1b4e28ba, when no name is
        // known.
        return names.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    /** Leaves the current world (if any) and connects to a server. */
    public static void joinServer(String address) {
        class_310 mc = class_310.method_1551();
        // Runs on the client thread through execute and leaves any current world first.
        mc.execute(() -> {
            if (mc.field_1687 != null) mc.method_73360(class_638.field_61021);
            class_412.method_36877(new class_442(), mc, class_639.method_2950(address),
                    new class_642(address, address, class_642.class_8678.field_45611), false, null);
        });
    }

    public static void sendWorldInvite(UUID to, String address, String worldName) {
        post(msg("world_invite", "to", to, "address", address, "world", worldName));
    }

    public static void acceptWorldInvite(WorldInvite invite) {
        worldInvites.remove(invite);
        joinServer(invite.address());
    }

    // ---- party ----------------------------------------------------------------------------

    /** Invites a player to my party, creating it (me as leader) when I have none; only the leader invites. */
    public static void inviteToParty(UUID uuid) {
        Party p = party;
        // A new party has a random id and me as its only member; others learn of it only through
        // setParty.
        if (p == null) p = new Party(UUID.randomUUID().toString(), me(), List.of(self()), List.of());
        if (!p.isLeader(me())) return;
        List<Friend> invited = without(p.invited(), uuid);
        // Members are not invited again, and the invitee is removed first so a second invite does
        // not duplicate it.
        if (find(p.members(), uuid) == null) invited.add(friendOf(uuid));
        post(msg("party_invite", "to", uuid, "party", p.id()));
        setParty(new Party(p.id(), p.leaderId(), p.members(), invited));
    }

    public static void acceptPartyInvite(String partyId) {
        PartyInvite invite = takeInvite(partyId);
        if (invite == null) return;
        // Leaving first tells the old leader or hands over my old party; joining then waits in
        // handle for the new leader's state.
        leaveParty();
        joining = invite;
        post(msg("party_join", "to", invite.inviterId(), "party", partyId));
    }

    public static void declinePartyInvite(String partyId) {
        PartyInvite invite = takeInvite(partyId);
        if (invite != null) post(msg("party_decline", "to", invite.inviterId(), "party", partyId));
    }

    /** Leaves the party; a leaving leader hands it to the next member, or ends it when alone. */
    public static void leaveParty() {
        Party p = party;
        if (p == null) return;
        List<Friend> rest = without(p.members(), me());
        // A member tells the leader; a leader hands over to the first remaining member, so leader
        // A with B and C leaves B leading B and C.
        if (!p.isLeader(me())) post(msg("party_leave", "to", p.leaderId(), "party", p.id()));
        else setParty(rest.isEmpty() ? null : new Party(p.id(), rest.get(0).id(), rest, p.invited()));
        // My local state is cleared at once, without waiting for any answer.
        leftParty();
    }

    public static void kickFromParty(UUID uuid) {
        Party p = party;
        // The leader cannot kick itself.
        if (p == null || !p.isLeader(me()) || uuid.equals(me())) return;
        partyVoice.remove(uuid);
        setParty(new Party(p.id(), p.leaderId(), without(p.members(), uuid), without(p.invited(), uuid)));
    }

    /** Leader: members whose Party Warp is "Follow" join the server I am on. */
    public static void warpParty() {
        Party p = party;
        class_642 server = class_310.method_1551().method_1558();
        // Nothing is sent without a current server entry or by anyone but the leader.
        if (p != null && p.isLeader(me()) && server != null) post(msg("party_warp", "to", others(p.members()), "server", server.field_3761));
    }

    public static void sendPartyMessage(String text) {
        Party p = party;
        if (p == null) return;
        partyMessages.add(new PartyMessage(me(), myName(), text, System.currentTimeMillis()));
        // Added locally at once; the others get it with the party id, which they check in handle.
        post(msg("party_chat", "to", others(p.members()), "party", p.id(), "text", text));
    }

    public static void shareLocation(double x, double y, double z, String dimension, String note) {
        Party p = party;
        if (p == null) notice("§9[Useless] §fJoin a party to share your location");
        else post(msg("location", "to", others(p.members()), "x", x, "y", y, "z", z, "dimension", dimension, "note", note));
    }

    /** Leader: stores the new state and sends it to everyone in the old or new one; null ends the party. */
    private static void setParty(@Nullable Party next) {
        Party old = party;
        // Recipients are old and new members together, without me, so removed players also learn
        // they are out.
        Set<UUID> to = new TreeSet<>(others(old == null ? List.of() : old.members()));
        if (next != null) to.addAll(others(next.members()));
        party = next;
        // id carries the old id so that receivers can end the party when next is null.
        post(msg("party", "to", to, "party", next, "id", old != null ? old.id() : null));
    }

    private static void leftParty() {
        party = null;
        partyMessages.clear();
        partyVoice.clear();
        partyUnread = 0;
    }

    private static @Nullable PartyInvite takeInvite(String partyId) {
        synchronized (partyInvites) {
            PartyInvite invite = partyInvites.stream().filter(i -> i.partyId().equals(partyId)).findFirst().orElse(null);
            // Returns null when nothing matched.
            partyInvites.remove(invite);
            return invite;
        }
    }

    // ---- calls ----------------------------------------------------------------------------

    /** Rings a player: starts a call (me as owner) or adds to mine, and puts voice in the call room. */
    public static void callPlayer(UUID uuid) {
        Call c = call;
        if (c == null) {
            // A new call has me alone and a cleared timer, which starts when the second member
            // joins.
            c = new Call(UUID.randomUUID().toString(), me(), List.of(self()), List.of());
            callStartTime = 0;
        }
        // Only the owner rings, and current members are not rung.
        if (!c.ownerId().equals(me()) || find(c.members(), uuid) != null) return;
        List<Friend> ringing = without(c.ringing(), uuid);
        ringing.add(friendOf(uuid));
        // others is the number of members besides me.
        post(msg("call_invite", "to", uuid, "call", c.id(), "others", c.members().size() - 1));
        // The stored call is passed as old, which is null for a new call, so only the new ringing
        // list is told.
        setCall(call, new Call(c.id(), c.ownerId(), c.members(), ringing));
        // Voice moves to the call room unless it is already there.
        if (VoiceChat.mode != VoiceChat.ChatMode.CALL) VoiceChat.startCall();
    }

    public static void acceptCall() {
        CallState ringing = activeCall;
        if (ringing == null) return;
        activeCall = null;
        if (VoiceChat.active) VoiceChat.stop();
        leaveCall();
        post(msg("call_accept", "to", ringing.callerId(), "call", ringing.callId()));
        // My copy holds the caller and me until the owner's first update replaces it.
        call = new Call(ringing.callId(), ringing.callerId(),
                List.of(new Friend(ringing.callerId(), ringing.callerName(), true, null, "online", 0L), self()), List.of());
        callStartTime = System.currentTimeMillis();
        VoiceChat.startCall();
    }

    public static void declineCall() {
        CallState ringing = activeCall;
        activeCall = null;
        if (ringing != null) post(msg("call_decline", "to", ringing.callerId(), "call", ringing.callId()));
    }

    /** Leaves the call; a leaving owner hands it to the next member while two remain, else ends it. */
    public static void leaveCall() {
        Call c = call;
        if (c == null) return;
        List<Friend> rest = without(c.members(), me());
        if (!c.ownerId().equals(me())) post(msg("call_leave", "to", c.ownerId(), "call", c.id()));
        else setCall(c, rest.size() < 2 ? null : new Call(c.id(), rest.get(0).id(), rest, c.ringing()));
        call = null;
        callVoice.clear();
        callStartTime = 0;
    }

    /** Owner: stores the new state and sends it to everyone in the old or new one; null ends the call. */
    private static void setCall(@Nullable Call old, @Nullable Call next) {
        Set<UUID> to = new TreeSet<>();
        // Members and ringing players of both old and new states are told, without me.
        for (Call each : new Call[]{old, next}) {
            if (each != null) to.addAll(others(Stream.concat(each.members().stream(), each.ringing().stream()).toList()));
        }
        call = next;
        // since lets every member show the same call time; id carries the old id when next is
        // null.
        post(msg("call", "to", to, "call", next, "since", callStartTime, "id", old != null ? old.id() : null));
    }

    // ---- voice and streams ----------------------------------------------------------------

    public static @Nullable VoiceState getVoiceState(UUID uuid) {
        // Follows the room VoiceChat is in: the call map in call mode, the party map otherwise.
        return (VoiceChat.mode == VoiceChat.ChatMode.CALL ? callVoice : partyVoice).get(uuid);
    }

    public static @Nullable VoiceState getPartyVoiceState(UUID uuid) {
        return partyVoice.get(uuid);
    }

    public static @Nullable VoiceState getCallVoiceState(UUID uuid) {
        return callVoice.get(uuid);
    }

    /**
     * Sends my voice state to the members of the room VoiceChat is in when it changed (or always with
     * force, when the members changed); on leaving a room, a state "not in voice" goes to that room.
     */
    static synchronized void updateVoice(boolean force) {
        // Voice that is not active means no room.
        VoiceChat.ChatMode room = VoiceChat.active ? VoiceChat.mode : null;
        // On switching or leaving, the old room first gets a not-in-voice state, and the cache is
        // reset so the new room is told.
        if (voiceRoom != null && voiceRoom != room) {
            sendVoice(voiceRoom, new VoiceState(false, false, false, false, null));
            sentVoice = "";
        }
        voiceRoom = room;
        if (room == null) {
            // Outside any room, streaming and watching are reset.
            live = false;
            watching = null;
            return;
        }
        VoiceState state = new VoiceState(true, VoiceChat.muted, VoiceChat.deafened, live, watching);
        // Stream size and fps are part of the key, so a new resolution is sent even when the voice
        // state is the same.
        String key = state + "|" + streamWidth + "x" + streamHeight + "@" + streamFps;
        if (force || !key.equals(sentVoice)) {
            sentVoice = key;
            sendVoice(room, state);
        }
    }

    private static void sendVoice(VoiceChat.ChatMode room, VoiceState state) {
        boolean isCall = room == VoiceChat.ChatMode.CALL;
        (isCall ? callVoice : partyVoice).put(me(), state);
        if (!state.inVoice()) (isCall ? callVoice : partyVoice).remove(me());
        Party p = party;
        Call c = call;
        // Recipients are the current members of that room.
        List<Friend> members = isCall ? (c == null ? List.of() : c.members()) : (p == null ? List.of() : p.members());
        JsonObject message = GSON.toJsonTree(state).getAsJsonObject();
        message.addProperty("type", "voice");
        message.addProperty("room", room.name().toLowerCase());
        message.add("to", GSON.toJsonTree(others(members)));
        message.addProperty("width", streamWidth);
        message.addProperty("height", streamHeight);
        message.addProperty("fps", streamFps);
        post(message);
    }

    public static void startStream(int width, int height, int fps) {
        live = true;
        streamWidth = width;
        streamHeight = height;
        streamFps = fps;
        // updateVoice sends only while in a room and when something changed.
        updateVoice(false);
    }

    public static void stopStream() {
        live = false;
        updateVoice(false);
    }

    public static void setStreamTarget(@Nullable UUID target) {
        watching = target;
        updateVoice(false);
    }

    public static int getQueuedFrames() {
        return framesInFlight.get();
    }

    /** Sends a stream frame (its first byte is the kind) to my viewers; false when offline or two frames are still on their way. */
    public static boolean sendFrame(byte[] frame) {
        UUID me = me();
        // Viewers are roster members whose voice state says they are watching me.
        List<UUID> viewers = VoiceChat.getRoster().stream().map(Friend::id)
                .filter(u -> getVoiceState(u) != null && me.equals(getVoiceState(u).watching())).toList();
        // At most two frames are in flight; a third is refused so the caller can drop it instead
        // of letting frames pile up.
        if (framesInFlight.get() >= 2) return false;
        // Offset 1 skips the frame's own kind byte, because postBinary writes kind 2 itself.
        CompletableFuture<?> sent = postBinary(2, viewers, frame, 1);
        // null means there are no viewers or no connection.
        if (sent == null) return false;
        framesInFlight.incrementAndGet();
        // Counted down on completion, whether the send succeeded or failed.
        sent.whenComplete((ignored, error) -> framesInFlight.decrementAndGet());
        return true;
    }

    /** A block of captured voice for the room members who are in voice. */
    static void sendVoice(byte[] pcm) {
        // Audio goes only to other roster members who have a voice state in the current room;
        // offset 0 sends the whole block.
        List<UUID> to = others(VoiceChat.getRoster()).stream().filter(u -> getVoiceState(u) != null).toList();
        postBinary(1, to, pcm, 0);
    }

    // ---- emotes, cosmetics, badges, services ----------------------------------------------

    public static void sendEmote(@Nullable String id, @Nullable JsonObject payload, List<UUID> to) {
        if (!to.isEmpty()) post(msg("emote", "to", to, "id", id, "payload", payload));
    }

    public static void requestMusic(UUID from, String hash) {
        post(msg("music_request", "to", from, "hash", hash));
    }

    public static void sendMusicChunk(UUID to, String hash, int index, int total, String base64) {
        post(msg("music_chunk", "to", to, "hash", hash, "index", index, "total", total, "data", base64));
    }

    public static @Nullable JsonObject findCosmetic(UUID uuid) {
        return profiles.get(uuid);
    }

    /** The cached look of another player; asks the relay for it (at most once a minute per player) while it is missing. */
    public static @Nullable JsonObject fetchProfile(UUID uuid) {
        JsonObject look = profiles.get(uuid);
        long now = System.currentTimeMillis();
        // Example: after a request at time t, further calls before t + 60 s send nothing; once the
        // look arrives, it is returned and no more requests are made.
        if (look == null && isConnected() && now - profileRequests.getOrDefault(uuid, 0L) > 60_000L) {
            profileRequests.put(uuid, now);
            post(msg("profile_request", "uuid", uuid));
        }
        return look;
    }

    public static void sendPlayers(JsonArray uuids) {
        post(msg("players", "players", uuids));
    }

    /** Translation request; the answer goes to TranslatorChat.showTranslation. */
    public static void send(String id, String text, String targetLang) {
        post(msg("translate", "id", id, "text", text, "lang", targetLang));
    }

    /** Assistant request; the answer goes to AssistantChat.handleReply. */
    public static void sendRequest(String id, String message, String prompt, JsonArray history) {
        post(msg("ai", "id", id, "message", message, "prompt", prompt, "history", history));
    }

    /** Uploads a profile text; the relay's code lands on the clipboard. False when offline. */
    public static boolean uploadShare(String profileName, String code) {
        if (!isConnected()) return false;
        lastStatus = "Uploading \"" + profileName + "\" ...";
        post(msg("share", "name", profileName, "text", code));
        return true;
    }

    /** Downloads a shared profile by code and switches to it. False when offline. */
    public static boolean importOnline(String code) {
        if (!isConnected()) return false;
        // Codes are upper-cased both in the status and in the request.
        lastStatus = "Downloading " + code.toUpperCase() + " ...";
        post(msg("share_get", "code", code.toUpperCase()));
        return true;
    }

    // ---- helpers --------------------------------------------------------------------------

    private static UUID me() {
        return class_310.method_1551().method_1548().method_44717();
    }

    private static String myName() {
        return class_310.method_1551().method_1548().method_1676();
    }

    private static Friend self() {
        // Server and status are read at call time; lastSeen is 0.
        return new Friend(me(), myName(), true, currentServer(), currentStatus(), 0L);
    }

    private static Friend friendOf(UUID uuid) {
        Friend f = find(friends, uuid);
        // Unknown players get a placeholder marked online under their display name.
        return f != null ? f : new Friend(uuid, getDisplayName(uuid), true, null, "online", 0L);
    }

    /** networkStatus in lower case; "online" turns "away" after 5 idle minutes when Auto Away is on. */
    private static String currentStatus() {
        ClientSettings settings = UselessClient.getPlayerState();
        if (settings == null) return "online";
        String status = settings.networkStatus.getValue().toLowerCase();
        boolean idle = System.currentTimeMillis() - lastActive > 300_000L;
        // Example: status online, Auto Away on and last input 6 minutes ago give "away"; any other
        // status is kept as set.
        return status.equals("online") && settings.autoAway.getValue() && idle ? "away" : status;
    }

    private static @Nullable String currentServer() {
        class_310 mc = class_310.method_1551();
        SocialModule social = ModuleManager.getModule(SocialModule.class);
        // With location hidden, no server is sent at all.
        if (social != null && social.hideLocation.getValue()) return null;
        return mc.method_1558() != null ? mc.method_1558().field_3761 : mc.method_1576() != null ? "Singleplayer" : null;
    }

    private static @Nullable Friend find(List<Friend> list, @Nullable UUID uuid) {
        // A null uuid matches nothing.
        return list.stream().filter(f -> f.id().equals(uuid)).findFirst().orElse(null);
    }

    private static List<Friend> without(List<Friend> list, UUID uuid) {
        // Returns a new mutable list so callers can add to it.
        return new ArrayList<>(list.stream().filter(f -> !f.id().equals(uuid)).toList());
    }

    private static List<UUID> others(List<Friend> list) {
        UUID me = me();
        // My own id is dropped, so messages list only other recipients.
        return list.stream().map(Friend::id).filter(u -> !u.equals(me)).toList();
    }

    private static @Nullable String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys and JSON nulls both give null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static UUID uuid(JsonObject o) {
        return UUID.fromString(o.get("uuid").getAsString());
    }

    private static void notice(String text) {
        class_310.method_1551().field_1705.method_1743().method_1812(class_2561.method_43470(text));
    }

    private record Stored(List<Friend> friends, List<Friend> incoming, List<Friend> outgoing) {}

    /** Friends and requests are kept per player in the config folder (the relay keeps no friendships). */
    private static Path storeFile() {
        // One file per account uuid.
        return FabricLoader.getInstance().getConfigDir().resolve("uselessclient-friends-" + me() + ".json");
    }

    private static void load() {
        // Set first so that a failing read is not retried on every tick.
        loadedFor = me();
        Stream.of(friends, incomingRequests, outgoingRequests).forEach(List::clear);
        try {
            Stored stored = GSON.fromJson(Files.readString(storeFile()), Stored.class);
            // Stored friends load as offline with no server until presence messages arrive.
            stored.friends().forEach(f -> friends.add(new Friend(f.id(), f.name(), false, null, f.status(), f.lastSeen())));
            incomingRequests.addAll(stored.incoming());
            outgoingRequests.addAll(stored.outgoing());
            Stream.of(friends, incomingRequests, outgoingRequests).forEach(list -> list.forEach(f -> names.put(f.id(), f.name())));
        } catch (IOException | RuntimeException e) {
            // No file yet: no friends yet.
        }
    }

    private static void save() {
        try {
            Files.createDirectories(storeFile().getParent());
            // The three lists are written whole every time.
            Files.writeString(storeFile(), GSON.toJson(new Stored(friends, incomingRequests, outgoingRequests)));
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Could not save the friends list", e);
        }
    }
}
