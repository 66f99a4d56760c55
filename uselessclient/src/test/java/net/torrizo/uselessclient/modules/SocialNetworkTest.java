package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.modules.RelayPeer.friend;
import static net.torrizo.uselessclient.modules.RelayPeer.json;
import static net.torrizo.uselessclient.modules.RelayPeer.me;
import static net.torrizo.uselessclient.modules.RelayPeer.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

import net.torrizo.uselessclient.TestGame;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.audio.StandInMixerProvider;
import standin.relay.RelayServer;

/**
 * The Useless Network through the relay stand-in: this client (NetworkSync, VoiceChat, the friends
 * screen and web sections) on one side, a plain WebSocket peer speaking the protocol on the other.
 */
class SocialNetworkTest {
    static class_310 mc;
    /**
     * One web friends section serves every test; apply is given an action name, its JSON arguments
     * and null.
     */
    static final FriendsFeature web = new FriendsFeature();

    @BeforeAll
    static void start() throws Exception {
        mc = TestGame.client();
        RelayPeer.startRelay();
    }

    /** Desktop notices need the game window (a profile switch may turn them back on). */
    @BeforeEach
    void noDesktopNotices() {
        ModuleManager.getModule(SocialModule.class).messageDesktop.setValue(false);
    }

    @AfterAll
    static void stop() throws Exception {
        RelayPeer.stopRelay();
    }

    @Test
    void friendRequestByNameAcceptAndPresence() {
        RelayPeer bea = new RelayPeer("Bea");
        // Typed into the friends screen's search box and sent with Enter.
        FriendsScreen screen = new FriendsScreen(null);
        mc.method_1507(screen);
        // Matches the screen's scale for a 720x420 layout, capped at 1. On a 640x360 window that
        // is min(0.889, 0.857) = 0.857, so the click lands 100 layout units left of the right
        // edge: (746 - 100) * 0.857 ≈ 553.7, at y ≈ 42.9.
        float scale = Math.min(1f, Math.min(screen.field_22789 / 720f, screen.field_22790 / 420f));
        screen.method_25402(new class_11909(((int) (screen.field_22789 / scale) - 100) * scale, 50 * scale, new class_11910(0, 0)), false);
        "bea".chars().forEach(c -> screen.method_25400(new class_11905(c, 0)));
        // Key 257 is the GLFW Enter code; it sends the request for the typed name.
        screen.method_25404(new class_11908(257, 0, 0));
        // The peer must receive the request with the game's uuid as from, and the game must list
        // it as outgoing to Bea.
        assertEquals(me.toString(), bea.await("friend_request").get("from").getAsString());
        until(() -> NetworkSync.outgoingRequests.stream().anyMatch(f -> f.id().equals(bea.id) && f.name().equals("Bea")));
        bea.send("friend_accept", "to", me);
        // Online as the relay reports it (with a last-seen time) once the client watches Bea.
        until(() -> friend(bea.id) != null && friend(bea.id).online() && friend(bea.id).lastSeen() > 0);
        assertTrue(NetworkSync.outgoingRequests.isEmpty());
        mc.method_1507(null);
        // Presence: offline with a last-seen time when the connection ends, online again after it comes back.
        bea.ws.abort();
        // aborting the socket drops Bea without a close handshake, and the game must see her
        // offline; connect opens a new socket with the same id, and she comes back online.
        until(() -> !friend(bea.id).online());
        bea.connect();
        until(() -> friend(bea.id).online());

        // The other way round, accepted through the web friends page; unknown names are answered with an error.
        RelayPeer cy = new RelayPeer("Cy");
        // This request names the game's player rather than its uuid.
        cy.send("friend_request", "toName", mc.method_1548().method_1676());
        until(() -> NetworkSync.incomingRequests.stream().anyMatch(f -> f.id().equals(cy.id)));
        web.apply("accept", json("uuid", cy.id), null);
        assertEquals(me.toString(), cy.await("friend_accept").get("from").getAsString());
        assertTrue(friend(cy.id) != null && NetworkSync.incomingRequests.isEmpty());
        // Asking for a name nobody is using yields an error in the status message rather than a
        // pending request.
        NetworkSync.sendFriendRequest("Nobody");
        until(() -> NetworkSync.statusMessage.contains("Nobody is not online"));
        // Blocked requests are dropped.
        ModuleManager.getModule(SocialModule.class).blockFriendRequests.setValue(true);
        RelayPeer dan = new RelayPeer("Dan");
        dan.send("friend_request", "to", me);
        dan.send("dm", "to", me, "text", "after the request");
        // The direct message is sent after the request on the same socket, and waiting for it lets
        // the request arrive too; no incoming request may be kept.
        until(() -> NetworkSync.directMessages.containsKey(dan.id));
        // Blocking is switched off again before the assertion, so a failure cannot leave it on for
        // other tests.
        ModuleManager.getModule(SocialModule.class).blockFriendRequests.setValue(false);
        assertTrue(NetworkSync.incomingRequests.isEmpty());
        // Removing ends the friendship on both sides.
        web.apply("remove", json("uuid", cy.id), null);
        cy.await("friend_remove");
        // The peer must receive friend_remove, and the game must no longer list Cy.
        assertNull(friend(cy.id));
    }

    @Test
    void directMessageCountsUnreadUntilRead() {
        RelayPeer dee = new RelayPeer("Dee");
        dee.send("dm", "to", me, "text", "hi there");
        // Each message raises the unread count for that sender by one.
        until(() -> NetworkSync.unreadCounts.getOrDefault(dee.id, 0) == 1);
        dee.send("dm", "to", me, "text", "still there?");
        until(() -> NetworkSync.unreadCounts.getOrDefault(dee.id, 0) == 2);
        // Compared with at least 2, since these totals are global across the tests.
        assertTrue(NetworkSync.getUnreadCount() >= 2 && NetworkSync.getPendingCount() >= 2);
        assertEquals("Dee", NetworkSync.getDisplayName(dee.id));
        web.apply("message", json("uuid", dee.id, "text", "hello back"), null);
        assertEquals("hello back", dee.await("dm").get("text").getAsString());
        List<NetworkSync.ChatMessage> history = NetworkSync.directMessages.get(dee.id);
        // The history holds both received messages and the game's own reply in order, the reply
        // with the game's uuid as sender.
        assertEquals(List.of("hi there", "still there?", "hello back"), history.stream().map(NetworkSync.ChatMessage::text).toList());
        assertEquals(me, history.get(2).senderId());
        web.apply("select", json("uuid", dee.id), null);
        // Selecting the conversation clears its unread entry; the empty select afterwards runs
        // with no uuid.
        assertNull(NetworkSync.unreadCounts.get(dee.id));
        web.apply("select", new JsonObject(), null);
    }

    @Test
    void partyInviteJoinChatKickAndLeave() {
        RelayPeer eve = new RelayPeer("Eve");
        // The invite creates a party led by the game. The peer reads the party id from its invite
        // and uses it to join, after which Eve is no longer listed as invited.
        web.apply("partyInvite", json("uuid", eve.id), null);
        String id = eve.await("party_invite").get("party").getAsString();
        assertEquals(List.of(eve.id), NetworkSync.party.invited().stream().map(NetworkSync.Friend::id).toList());
        eve.send("party_join", "to", me, "party", id);
        // After the join, the peer receives a party state with two members.
        JsonObject state = eve.await("party").getAsJsonObject("party");
        assertEquals(2, state.getAsJsonArray("members").size());
        assertEquals(me, NetworkSync.party.leaderId());
        assertTrue(NetworkSync.party.invited().isEmpty());
        // Party messages go to a list of recipients; the game counts one unread and stores sender
        // name and text.
        eve.send("party_chat", "to", List.of(me), "party", id, "text", "gg");
        until(() -> NetworkSync.partyUnread == 1);
        assertEquals("Eve: gg", NetworkSync.partyMessages.get(0).senderName() + ": " + NetworkSync.partyMessages.get(0).text());
        web.apply("partyMessage", json("text", "wp"), null);
        assertEquals("wp", eve.await("party_chat").get("text").getAsString());
        // Kicking the peer sends it a party state with one member, and leaving clears the game's
        // party.
        web.apply("partyKick", json("uuid", eve.id), null);
        assertEquals(1, eve.await("party").getAsJsonObject("party").getAsJsonArray("members").size());
        web.apply("partyLeave", new JsonObject(), null);
        assertNull(NetworkSync.party);

        // Invited into someone else's party: accept, follow a warp, then leave it.
        RelayPeer fay = new RelayPeer("Fay");
        fay.send("party_invite", "to", me, "party", "p-fay");
        until(() -> NetworkSync.partyInvites.size() == 1);
        web.apply("partyAccept", json("party", "p-fay"), null);
        fay.await("party_join");
        // The peer announces a party led by Fay with both members. The Party record is turned into
        // JSON by Gson through json().
        fay.send("party", "to", List.of(me), "party", new NetworkSync.Party("p-fay", fay.id,
                List.of(new NetworkSync.Friend(fay.id, "Fay", true, null, "online", 0), new NetworkSync.Friend(me, "me", true, null, "online", 0)), List.of()));
        until(() -> NetworkSync.party != null && NetworkSync.party.isLeader(fay.id));
        fay.send("party_warp", "to", List.of(me), "server", "play.example.net");
        // A warp makes the client connect to the named server. The entry and screen are then
        // cleared so later tests are not left in a connection.
        until(() -> mc.method_1558() != null && mc.method_1558().field_3761.equals("play.example.net"));
        mc.currentServerEntry = null;
        mc.method_1507(null);
        web.apply("partyLeave", new JsonObject(), null);
        assertEquals("p-fay", fay.await("party_leave").get("party").getAsString());
        assertNull(NetworkSync.party);
    }

    @Test
    void callRungAcceptedAndLeft() {
        RelayPeer gus = new RelayPeer("Gus");
        // Calling from the web page puts voice chat in CALL mode at once, and the peer receives an
        // invite carrying the call id.
        web.apply("call", json("uuid", gus.id), null);
        assertEquals(VoiceChat.ChatMode.CALL, VoiceChat.mode);
        JsonObject ring = gus.await("call_invite");
        gus.send("call_accept", "to", me, "call", ring.get("call").getAsString());
        // The call is up once both are members and nobody is still ringing.
        until(() -> NetworkSync.call.members().size() == 2 && NetworkSync.call.ringing().isEmpty());
        assertTrue(NetworkSync.callStartTime > 0);
        gus.send("call_leave", "to", me, "call", ring.get("call").getAsString());
        // When the only other member leaves, the call ends and voice chat stops.
        until(() -> NetworkSync.call == null && !VoiceChat.active);

        // Rung by the peer: the call card's state, accepted, then hung up.
        gus.send("call_invite", "to", me, "call", "c-gus", "others", 0);
        // An incoming ring shows as activeCall with the caller's name. Accepting sends call_accept
        // for that call id, clears activeCall and starts voice in CALL mode.
        until(() -> NetworkSync.activeCall != null);
        assertEquals("Gus", NetworkSync.activeCall.getName());
        web.apply("callAccept", new JsonObject(), null);
        assertEquals("c-gus", gus.await("call_accept").get("call").getAsString());
        assertNull(NetworkSync.activeCall);
        assertTrue(VoiceChat.active && VoiceChat.mode == VoiceChat.ChatMode.CALL);
        // Leaving through the web page sends call_leave with the call id and clears the call.
        web.apply("voiceLeave", new JsonObject(), null);
        assertEquals("c-gus", gus.await("call_leave").get("call").getAsString());
        assertNull(NetworkSync.call);
        // A declined ring only tells the caller.
        gus.send("call_invite", "to", me, "call", "c-2", "others", 1);
        until(() -> NetworkSync.activeCall != null);
        web.apply("callDecline", new JsonObject(), null);
        // Declining sends call_decline for the ringing call id.
        assertEquals("c-2", gus.await("call_decline").get("call").getAsString());
    }

    @Test
    void worldInviteReceivedAndJoined() {
        RelayPeer hal = new RelayPeer("Hal");
        hal.send("world_invite", "to", me, "address", "abc.e4mc.link", "world", "Skyblock");
        until(() -> !NetworkSync.worldInvites.isEmpty());
        NetworkSync.WorldInvite invite = NetworkSync.worldInvites.get(0);
        // The invite keeps the host's id and name, the world name and the address exactly as the
        // peer sent them.
        assertEquals(List.of(hal.id, "Hal", "Skyblock", "abc.e4mc.link"), List.of(invite.hostId(), invite.hostName(), invite.worldName(), invite.address()));
        // The Pending tab without requests draws no invites, so a click where an invite's Join would be does nothing.
        NetworkSync.incomingRequests.clear();
        NetworkSync.outgoingRequests.clear();
        mc.method_1507(new FriendsScreen(null));
        // The screen width in friends layout units; the two clicks are measured from the right
        // edge.
        double right = mc.field_1755.field_22789 / AreaJobsTest.FRIENDS_SCALE;
        AreaJobsTest.friendsClick(right - 56, 75);
        AreaJobsTest.friendsClick(right - 43, 131);
        // The clicks leave the invite list unchanged and start no connection.
        assertEquals(List.of(invite), NetworkSync.worldInvites);
        assertNull(mc.method_1558());
        // Joining by index 0 connects to the invite's address and removes the invite.
        web.apply("worldJoin", json("index", 0), null);
        until(() -> mc.method_1558() != null && mc.method_1558().field_3761.equals("abc.e4mc.link"));
        assertTrue(NetworkSync.worldInvites.isEmpty());
        mc.currentServerEntry = null;
        mc.method_1507(null);
    }

    @Test
    void shareCodeUploadedAndImportedAsProfile() {
        ProfileSection profiles = new ProfileSection();
        profiles.apply("share", new JsonObject(), null);
        until(() -> NetworkSync.lastStatus.startsWith("Share code"));
        // The share code is read from mc.field_1774 and must be six uppercase letters or digits.
        String code = mc.field_1774.method_1460();
        assertTrue(code.matches("[A-Z0-9]{6}"), code);
        String before = ProfileManager.getCurrentProfile();
        // The code is imported in lower case and must still be found; the game then switches to a
        // new profile that is in the profile list.
        profiles.apply("import", json("text", code.toLowerCase()), null);
        until(() -> NetworkSync.lastStatus.startsWith("Imported and switched to"));
        assertNotEquals(before, ProfileManager.getCurrentProfile());
        assertTrue(ProfileManager.listProfiles().contains(ProfileManager.getCurrentProfile()));
        // A code that was never shared yields "Unknown code ZZZZZZ".
        profiles.apply("import", json("text", "ZZZZZZ"), null);
        until(() -> NetworkSync.lastStatus.equals("Unknown code ZZZZZZ"));
    }

    @Test
    void aChatLineIsTranslatedAndTheAssistantChangesASettingThatUndoPutsBack() {
        // The chat capture is closed by try-with-resources once the translated line has been seen.
        try (TestGame.Chat chat = new TestGame.Chat()) {
            TranslatorChat.translate("Hola amigo, bienvenido al mundo");
            until(() -> chat.toString().contains("[CHAT] [Translate] Hello friend, bienvenido al world"));
        }
        Setting<?> color = ModuleManager.getModule(CustomCrosshair.class).getSettings().stream().filter(s -> s.key.equals("color")).findFirst().orElseThrow();
        Object before = color.getValue();
        // The assistant's reply lists one change, and the setting becomes 0xFFFF0000, opaque
        // #FF0000 in ARGB; undo puts the earlier value back.
        AssistantChat.sendMessage("make the crosshair red");
        until(() -> !AssistantChat.awaitingReply);
        AssistantChat.ChatMessage reply = AssistantChat.messages.get(AssistantChat.messages.size() - 1);
        assertEquals(List.of("\u2022 Custom Crosshair: Color = #FF0000"), reply.actions(), reply::text);
        assertEquals(0xFFFF0000, color.getValue());
        AssistantChat.undo();
        assertEquals(before, color.getValue());
        // A reply with no actions leaves nothing to undo.
        AssistantChat.sendMessage("tell me a joke");
        until(() -> !AssistantChat.awaitingReply);
        assertTrue(AssistantChat.messages.get(AssistantChat.messages.size() - 1).actions().isEmpty());
        assertFalse(AssistantChat.canUndo(), "nothing changed, nothing to undo");
    }

    @Test
    void voiceChatSendsCapturedAudioAndPlaysWhatArrives() {
        VoiceChatModule settings = ModuleManager.getModule(VoiceChatModule.class);
        settings.micDeviceSetting.setValue(StandInMixerProvider.INFO.getName());
        settings.outputDeviceSetting.setValue(StandInMixerProvider.INFO.getName());
        RelayPeer ivy = new RelayPeer("Ivy");
        // The peer joins the game's party and announces that it is in the party voice room; voice
        // then starts for the party.
        ivy.joinParty();
        ivy.send("voice", "to", List.of(me), "room", "party", "inVoice", true);
        until(() -> NetworkSync.getPartyVoiceState(ivy.id) != null);
        StandInMixerProvider.clearPlayed();
        VoiceChat.startParty();
        assertTrue(ivy.await("voice").get("inVoice").getAsBoolean());
        // The microphone's tone is above the activation level: 40 ms blocks arrive with my uuid in front.
        until(() -> !ivy.frames.isEmpty());
        ByteBuffer frame = ivy.frames.get(0);
        // An outgoing frame is 1 + 16 + 3840 bytes: a leading 1, the game's uuid as two longs,
        // then the audio block.
        assertEquals(1, frame.get());
        assertEquals(me, new UUID(frame.getLong(), frame.getLong()));
        assertEquals(3840, frame.remaining());
        assertTrue(VoiceChat.isSpeaking(me));
        // Ivy's block goes through the relay to this client's speaker.
        ByteBuffer block = ByteBuffer.allocate(2 + 16 + 3840).put((byte) 1).put((byte) 1)
                .putLong(me.getMostSignificantBits()).putLong(me.getLeastSignificantBits());
        while (block.hasRemaining()) block.put((byte) 0).put((byte) 0x10);
        // The block sent in is 2 + 16 + 3840 bytes: two bytes of 1, the game's uuid, then pairs of
        // 0 and 0x10.
        ivy.ws.sendBinary(block.flip(), true).join();
        until(() -> StandInMixerProvider.played().length >= 3840);
        assertTrue(VoiceChat.isSpeaking(ivy.id));
        // The second played byte is 0x10, so the block reached the speaker and Ivy is counted as
        // speaking.
        assertEquals(0x10, StandInMixerProvider.played()[1]);
        // Stopping voice tells the peer inVoice false, and leaving the party leaves nothing behind
        // for later tests.
        VoiceChat.stop();
        assertFalse(ivy.await("voice").get("inVoice").getAsBoolean());
        NetworkSync.leaveParty();
    }

    @Test
    void reconnectsAfterTheRelayRestarts() throws Exception {
        // The new relay reuses the old port, so the URL already in the client settings stays
        // valid.
        int port = URI.create(RelayPeer.relay.url()).getPort();
        RelayPeer.relay.stop();
        // While the relay is down, the client is disconnected and its status starts with
        // "Offline".
        until(() -> !NetworkSync.isConnected() && NetworkSync.statusMessage.startsWith("Offline"));
        RelayPeer.relay = RelayServer.start(port);
        until(NetworkSync::isConnected);
        assertEquals("Connected", NetworkSync.statusMessage);
        // Switched off in the client settings, it stays offline.
        ModuleManager.getModule(ClientSettings.class).network.setValue(false);
        // One tick applies the setting; the client must stay disconnected until the setting is on
        // again.
        TestGame.tick(1);
        assertFalse(NetworkSync.isConnected());
        ModuleManager.getModule(ClientSettings.class).network.setValue(true);
        until(NetworkSync::isConnected);
    }
}
