/*
 * Drives the client's social, voice, stream, emote, cosmetic, badge, waypoint, menu and web-page
 * features end to end through the test game, checking both the messages peers receive and what the
 * client draws or changes. The relay starts once for the whole class and each test creates fresh
 * RelayPeer sockets for the other players, so every test sees its own UUIDs. Most tests change
 * shared static state (party, call, voice, screens, world, settings) and undo it in finally blocks
 * so that later tests start clean. Screen tests go through the shared client: they show a screen,
 * click or type at layout coordinates, then tick and read the strings drawn in that tick.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.modules.RelayPeer.friend;
import static net.torrizo.uselessclient.modules.RelayPeer.json;
import static net.torrizo.uselessclient.modules.RelayPeer.me;
import static net.torrizo.uselessclient.modules.RelayPeer.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2394;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.torrizo.uselessclient.TestGame;

import org.cef.CefSettings;
import org.cef.handler.CefLoadHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.audio.StandInMixerProvider;

/**
 * The social, render and web jobs the area tests leave out, as the stand-in game drives them (window 640x360 GUI units);
 * the network through this class's own relay stand-in, other players as bare WebSocket peers.
 */
@ExtendWith(TestGame.Restore.class)
class AreaJobsTest {
    /**
     * The shared client from TestGame; every test reads and swaps its screen, world and player
     * through these fields.
     */
    static class_310 mc;
    /** The stand-in chat prints each line; a copy to read the notices. */
    static TestGame.Chat chat;

    /**
     * Runs once before any test: the relay has to be up before the first RelayPeer connects, and
     * chat has to exist before any notice is printed.
     */
    @BeforeAll
    static void start() throws Exception {
        mc = TestGame.client();
        RelayPeer.startRelay();
        chat = new TestGame.Chat();
    }

    /**
     * Closes the chat copy first and then stops the relay that start opened, in reverse order.
     */
    @AfterAll
    static void stop() throws Exception {
        chat.close();
        RelayPeer.stopRelay();
    }

    /** Another player in the world at (x, 64, 0.5). */
    static class_742 player(UUID id, String name, double x) {
        class_742 player = new class_742(mc.field_1687, new GameProfile(id, name));
        player.method_5859(x, 64, 0.5);
        mc.field_1687.method_8649(player);
        return player;
    }

    /**
     * Shows the screen and runs one tick, returning the strings drawn during that tick, which the
     * tests search for labels.
     */
    static List<String> open(class_437 screen) {
        mc.method_1507(screen);
        return TestGame.tick(1);
    }

    /**
     * Picks the smaller of the two shrink ratios so the whole 720x420 layout fits in 640x360:
     * min(0.889, 0.857) is 0.857, so height sets the scale.
     */
    static final float FRIENDS_SCALE = Math.min(640 / 720f, 360 / 420f);

    /** A click on the friends screen at its layout coordinates (it lays out 720x420 and scales down). */
    static void friendsClick(double x, double y) {
        // Example: layout (60, 60) becomes a click at about (51.4, 51.4) in GUI units.
        TestGame.click(x * FRIENDS_SCALE, y * FRIENDS_SCALE);
    }

    @Test
    void goLiveIsAnnouncedToThePartyAndAMembersStreamIsWatched() {
        RelayPeer kai = new RelayPeer("Kai");
        RelayPeer lux = new RelayPeer("Lux");
        // Kai's voice state has to reach the client before the screen opens, because the Party
        // entry's buttons depend on it.
        kai.joinParty();
        kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true);
        until(() -> NetworkSync.getPartyVoiceState(kai.id) != null);
        FriendsScreen screen = new FriendsScreen(null);
        mc.method_1507(screen);
        try {
            friendsClick(60, 60); // the Party entry; its buttons run right to left from x 522, y 48
            // Warp sends the current server's address, so an entry is set just for that click and
            // cleared again before Join Voice.
            mc.currentServerEntry = new class_642("Srv", "play.srv.net", class_642.class_8678.field_45611);
            friendsClick(440, 56); // Warp
            assertEquals("play.srv.net", kai.await("party_warp").get("server").getAsString());
            mc.currentServerEntry = null;
            friendsClick(380, 56); // Join Voice
            assertTrue(VoiceChat.active && VoiceChat.mode == VoiceChat.ChatMode.PARTY);
            kai.await("voice", v -> v.get("inVoice").getAsBoolean());
            friendsClick(200, 56); // Mute
            assertTrue(kai.await("voice", v -> v.get("muted").getAsBoolean()).get("inVoice").getAsBoolean());
            friendsClick(200, 56); // Unmute
            assertFalse(VoiceChat.muted);

            friendsClick(320, 56); // Go Live
            assertTrue(ScreenStream.streaming);
            JsonObject live = kai.await("voice", v -> v.get("live").getAsBoolean());
            assertEquals(15, live.get("fps").getAsInt());
            // The announced size has to be a multiple of 4 wide and at least 16 tall; the message
            // is printed if the check fails.
            assertTrue(live.get("width").getAsInt() % 4 == 0 && live.get("height").getAsInt() >= 16, live::toString);
            // Kai reporting that it is watching this client is the only thing that raises the
            // viewer count to 1.
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true, "watching", me);
            until(() -> ScreenStream.countViewers() == 1);
            TestGame.tick(2);
            assertTrue(ScreenStream.streaming, "a party stream lasts past the next tick");
            // Drops Kai's earlier voice messages so that an older one with live false cannot
            // satisfy the wait below.
            kai.got.clear();
            friendsClick(320, 56); // Stop Live
            assertFalse(kai.await("voice", v -> !v.get("live").getAsBoolean()).get("live").getAsBoolean());

            // Kai goes live: the LIVE badge on Kai's member row opens the full-screen view.
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true, "live", true);
            until(() -> NetworkSync.getPartyVoiceState(kai.id).live());
            // Kai's row x is worked out from the layout: 184, plus the width of the star and this
            // player's own name, plus 22 + 8 + 4 for the pieces that sit between them.
            int kaiX = 184 + mc.field_1772.method_1727("\u2605 " + mc.method_1548().method_1676()) + 22 + 8 + 4;
            // The constants add up to 22 (72 − 50), so the LIVE badge begins 22 units past the end
            // of Kai's name, and the click lands 12 units inside it.
            int liveX = kaiX + mc.field_1772.method_1727("Kai") + 22 + 12 + 8 + 30 - 20 - 30;
            friendsClick(liveX + 12, 76);
            assertInstanceOf(StreamScreen.class, mc.field_1755);
            assertEquals(kai.id, ScreenStream.targetUuid);
            assertEquals(kai.id.toString(), kai.await("voice", v -> v.get("watching") instanceof JsonPrimitive).get("watching").getAsString());
            assertTrue(TestGame.tick(1).containsAll(List.of("Waiting for video ...", "Kai", "LIVE")), class_332.frameStrings()::toString);
            // Frames reach the view only from the watched player (the relay puts the sender in front).
            long received = ScreenStream.framesReceived;
            // 32 bytes: two leading bytes, this client's UUID as two longs, and zero padding. Both
            // peers send the same bytes, so the only difference is the sender the relay puts in
            // front.
            byte[] frame = new byte[2 + 16 + 6 + 8];
            ByteBuffer.wrap(frame).put((byte) 2).put((byte) 1).putLong(me.getMostSignificantBits()).putLong(me.getLeastSignificantBits());
            lux.ws.sendBinary(ByteBuffer.wrap(frame), true).join();
            kai.ws.sendBinary(ByteBuffer.wrap(frame), true).join();
            // Exactly one frame is counted, Kai's; the five ticks that follow confirm that Lux's
            // frame was not simply arriving late.
            until(() -> ScreenStream.framesReceived == received + 1);
            TestGame.tick(5);
            assertEquals(received + 1, ScreenStream.framesReceived);
            // Esc goes back and keeps watching: the HUD preview takes over outside the stream screen.
            mc.field_1755.method_25404(new class_11908(256, 0, 0));
            assertInstanceOf(FriendsScreen.class, mc.field_1755);
            StreamPreviewModule preview = ModuleManager.getModule(StreamPreviewModule.class);
            assertTrue(preview.isVisible());
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true, "live", false);
            // Kai ending the stream clears the watch target, and the HUD preview has to hide as a
            // result.
            until(() -> ScreenStream.targetUuid == null);
            assertFalse(preview.isVisible());
            kai.got.clear();
            friendsClick(386, 56); // Hang Up
            assertFalse(VoiceChat.active);
            assertFalse(kai.await("voice", v -> !v.get("inVoice").getAsBoolean()).get("inVoice").getAsBoolean());
        } finally {
            mc.currentServerEntry = null;
            VoiceChat.stop();
            NetworkSync.leaveParty();
        }
    }

    @Test
    void goLiveInACallLastsPastTheNextTick() {
        RelayPeer lea = new RelayPeer("Lea");
        // The invite goes through the relay; Lea answers with the call id taken from that invite,
        // and only then does the call have two members.
        NetworkSync.callPlayer(lea.id);
        try {
            lea.send("call_accept", "to", me, "call", lea.await("call_invite").get("call").getAsString());
            until(() -> NetworkSync.call != null && NetworkSync.call.members().size() == 2);
            // The stream starts with a call active instead of a party, and it still has to be
            // running two ticks later.
            ScreenStream.start();
            TestGame.tick(2);
            assertTrue(ScreenStream.streaming);
        } finally {
            VoiceChat.stop();
        }
    }

    @Test
    void emotesReachNearbyPlayersAndYJoinsTheirs() {
        RelayPeer mia = new RelayPeer("Mia");
        TestGame.enterWorld();
        TestGame.on(EmotesModule.class);
        try {
            class_742 near = player(mia.id, "Mia", 2.5);
            UUID far = UUID.randomUUID();
            // This player stands 300 blocks away, well past the 96-block reach the message states,
            // so its UUID must not appear in the emote's recipients.
            player(far, "Far", 300);
            EmoteManager.startEmote(EmoteManager.findEmote("wave"));
            JsonObject sent = mia.await("emote");
            assertEquals("wave", sent.get("id").getAsString());
            // Built-in emotes are sent by id alone, so the payload field must not be a JSON
            // object.
            assertFalse(sent.get("payload") instanceof JsonObject, "a built-in emote travels as its id");
            assertFalse(sent.get("to").toString().contains(far.toString()), "players past 96 blocks are not told");
            assertFalse(mc.field_1690.method_31044().method_31034(), "third person while emoting");
            // Moving ends it, tells the others and gives the camera back.
            mc.field_1724.method_5859(1.5, 64, 0.5);
            TestGame.tick(1);
            assertFalse(EmoteManager.isPlayingEmote());
            // The stop message carries an id that is not a string primitive, which is how it
            // differs from a start.
            mia.await("emote", e -> !(e.get("id") instanceof JsonPrimitive));
            assertTrue(mc.field_1690.method_31044().method_31034());

            // Mia starts clap with a null payload; until it arrives, findNearbyPlayer has no one
            // to return.
            mia.send("emote", "to", List.of(me), "id", "clap", "payload", null);
            until(() -> EmoteManager.findNearbyPlayer() == near);
            TestGame.press(89); // Y
            assertEquals("clap", EmoteManager.getCurrentEmote().id);
            JsonObject joined = mia.await("emote", e -> e.get("id") instanceof JsonPrimitive id && id.getAsString().equals("clap"));
            // Joining someone else's emote sends a payload with an at field, unlike the bare id of
            // a built-in start.
            assertTrue(joined.getAsJsonObject("payload").has("at"), joined::toString);
            // A null id stops Mia's emote, and after that there is nobody nearby to join.
            mia.send("emote", "to", List.of(me), "id", null);
            until(() -> EmoteManager.findNearbyPlayer() == null);
        } finally {
            EmoteManager.stopEmote();
            TestGame.leaveWorld();
        }
    }

    /**
     * Lower-case hex SHA-1, the same form the test sends as a music hash and uses in the cached
     * file's name.
     */
    static String sha1(byte[] data) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
    }

    @Test
    void emoteMusicThisClientLacksIsFetchedAndItsOwnIsSentInChunks() throws Exception {
        RelayPeer noa = new RelayPeer("Noa");
        TestGame.enterWorld();
        try {
            player(noa.id, "Noa", 2.5);
            // Each repeat is 41 characters ("song " plus a 36-character UUID), so 2000 repeats
            // give 82,000 bytes, which is more than one 40,000-byte piece.
            byte[] song = ("song " + UUID.randomUUID()).repeat(2000).getBytes();
            String hash = sha1(song);
            JsonObject payload = EmoteManager.findEmote("clap").toJson();
            payload.add("music", json("hash", hash, "name", "Tune"));
            noa.send("emote", "to", List.of(me), "id", "clap", "payload", payload);
            // The client lacks this hash, so receiving the emote alone makes it ask Noa for the
            // song.
            assertEquals(hash, noa.await("music_request").get("hash").getAsString());
            // Stopped before the song arrives: playing it would decode it, which needs LWJGL's natives.
            noa.send("emote", "to", List.of(me), "id", null);
            Path file = FabricLoader.getInstance().getConfigDir().resolve("uselessclient-emotes/music/" + hash + ".ogg");
            // Splits the song into 40,000 and 42,000 bytes and sends them as two base64 chunks.
            String[] parts = {Base64.getEncoder().encodeToString(Arrays.copyOf(song, 40_000)),
                    Base64.getEncoder().encodeToString(Arrays.copyOfRange(song, 40_000, song.length))};
            String other = sha1(new byte[1]);
            // A chunk for a hash that was never requested comes first; it must not produce a file.
            noa.send("music_chunk", "to", me, "hash", other, "index", 0, "total", 1, "data", parts[0]);
            for (int i = 0; i < 2; i++) noa.send("music_chunk", "to", me, "hash", hash, "index", i, "total", 2, "data", parts[i]);
            // The file appears only once both chunks are in, and its bytes have to match the song
            // exactly.
            until(() -> Files.exists(file));
            assertArrayEquals(song, Files.readAllBytes(file));
            assertFalse(Files.exists(file.resolveSibling(other + ".ogg")), "songs nobody asked for are dropped");

            // Noa now asks for the same song, which the client has cached, and it has to come back
            // as chunk 0 of 2 and then chunk 1 of 2, in that order.
            noa.send("music_request", "to", me, "hash", hash);
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            for (int i = 0; i < 2; i++) {
                JsonObject chunk = noa.await("music_chunk");
                assertEquals(List.of(i, 2), List.of(chunk.get("index").getAsInt(), chunk.get("total").getAsInt()));
                back.write(Base64.getDecoder().decode(chunk.get("data").getAsString()));
            }
            assertArrayEquals(song, back.toByteArray());

            // Importing a song: other formats need ffmpeg (absent here), and a song over the cap is refused before decoding.
            Animation custom = new Animation(EmoteManager.newEmoteId(), "Mine", true, 20, false);
            // Ten bytes under an .mp3 name are enough: the file is refused for its extension
            // before its content matters.
            Path mp3 = Files.write(TestGame.DIR.resolve("tune.mp3"), new byte[10]);
            assertEquals("Only .ogg works here - install ffmpeg or convert the song to .ogg", EmoteMusic.importMusicFile(custom, mp3));
            // One byte over MAX_SONG_BYTES is refused by size alone.
            Path big = Files.write(TestGame.DIR.resolve("big.ogg"), new byte[EmoteMusic.MAX_SONG_BYTES + 1]);
            assertEquals("Song too long (max ~3 minutes) - use a shorter clip", EmoteMusic.importMusicFile(custom, big));
        } finally {
            TestGame.leaveWorld();
        }
    }

    @Test
    void theShareLocationKeyPingsThePartyAndTheirLocationShowsAsAWaypoint() {
        RelayPeer ola = new RelayPeer("Ola");
        TestGame.enterWorld();
        WaypointsModule waypoints = TestGame.on(WaypointsModule.class);
        // Binds the share action to key 330, so the presses below trigger it.
        TestGame.set(waypoints, "share", 330);
        try {
            TestGame.press(330);
            // Pressing the key while in no party only prints a notice; after Ola joins, the same
            // press sends a location.
            until(() -> chat.toString().contains("Join a party to share your location"));
            ola.joinParty();
            TestGame.press(330);
            JsonObject location = ola.await("location");
            // The expected values match the player's spawn point in the test world.
            assertEquals(List.of(0.5, 64.0, 0.5), List.of(location.get("x").getAsDouble(), location.get("y").getAsDouble(), location.get("z").getAsDouble()));
            assertEquals("minecraft:overworld", location.get("dimension").getAsString());
            ola.send("location", "to", List.of(me), "x", 10.7, "y", 70, "z", -3.2, "dimension", "minecraft:overworld", "note", "");
            until(() -> waypoints.getVisibleWaypoints().stream().anyMatch(w -> w.name().equals("Ola")));
            WaypointsModule.Waypoint ping = waypoints.getVisibleWaypoints().stream().filter(w -> w.name().equals("Ola")).findFirst().orElseThrow();
            // The expected numbers are the sent ones cut to whole blocks toward zero and then
            // raised by 0.5: 10.7 becomes 10.5 and −3.2 becomes −2.5, while y 70 stays 70.0.
            assertEquals(List.of(10.5, 70.0, -2.5), List.of(ping.x(), ping.y(), ping.z()));
        } finally {
            NetworkSync.leaveParty();
            TestGame.leaveWorld();
        }
    }

    @Test
    void badgesMarkTheUselessPlayersOfTheServersPlayerList() {
        RelayPeer pia = new RelayPeer("Pia");
        UUID stranger = UUID.randomUUID();
        TestGame.enterWorld();
        // Replaces the network handler so that the server's player list (method_2880) holds Pia,
        // who is on the relay, and Sam, who is not.
        mc.networkHandler = new class_634() {
            @Override
            public Collection<class_640> method_2880() {
                return List.of(new class_640(new GameProfile(pia.id, "Pia")), new class_640(new GameProfile(stranger, "Sam")));
            }
        };
        ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
        try {
            until(() -> PlayerBadges.hasBadge(pia.id));
            assertFalse(PlayerBadges.hasBadge(stranger));
            // This client always carries its own badge.
            assertTrue(PlayerBadges.hasBadge(me));
            assertEquals("\uE000 Pia", PlayerBadges.decorateName(class_2561.method_43470("Pia"), pia.id).getString());
            // Turning the setting off removes the prefix from the decorated name, while hasBadge
            // itself is left unchanged.
            settings.uselessBadge.setValue(false);
            assertEquals("Pia", PlayerBadges.decorateName(class_2561.method_43470("Pia"), pia.id).getString());
        } finally {
            settings.uselessBadge.setValue(true);
            TestGame.leaveWorld();
        }
        // One tick after leaving the world is enough for the badge set to empty.
        TestGame.tick(1);
        assertFalse(PlayerBadges.hasBadge(pia.id), "leaving the server clears the badges");
    }

    @Test
    void cosmeticsAreSyncedBothWaysAndAnotherPlayersAuraBurnsNearThem() {
        CosmeticsModule cosmetics = TestGame.on(CosmeticsModule.class);
        cosmetics.capeStyle.setValue("Aurora");
        RelayPeer quin = new RelayPeer("Quin");
        try {
            // Asks again on each try until the reply carries the Aurora cape, because the cape
            // change takes time to reach the relay.
            until(() -> {
                quin.send("profile_request", "uuid", me);
                return quin.await("profile", p -> p.get("uuid").getAsString().equals(me.toString())).get("look") instanceof JsonObject look
                        && look.get("cape").getAsString().equals("Aurora");
            });
            quin.send("cosmetics", "look", json("cape", "Founder Cape", "hat", "Crown", "aura", "Flame Ring"));
            quin.send("profile_request", "uuid", quin.id);
            // Waits for the profile reply carrying Quin's look, so that the client's copy of it
            // can follow.
            quin.await("profile", p -> p.get("uuid").getAsString().equals(quin.id.toString()) && p.get("look") instanceof JsonObject);
            until(() -> CosmeticProfile.forPlayer(quin.id) != null);
            CosmeticProfile look = CosmeticProfile.forPlayer(quin.id);
            assertEquals(List.of("Founder Cape", "Crown"), List.of(look.cape(), look.hat()));
            // Hiding capes turns the reported cape into None while the hat stays unchanged.
            cosmetics.showCapes.setValue(false);
            assertEquals(List.of("None", "Crown"), List.of(CosmeticProfile.forPlayer(quin.id).cape(), CosmeticProfile.forPlayer(quin.id).hat()));
            // Quin's aura burns around Quin each tick in a world (a world that records its particles' x).
            List<Double> flames = new CopyOnWriteArrayList<>();
            TestGame.enterWorld();
            // A world that only records the x of each particle it is asked to add, so the aura's
            // flames can be located.
            class_638 world = new class_638() {
                @Override
                public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
                    flames.add(x);
                }
            };
            mc.field_1687 = world;
            mc.field_1724 = new class_746(world, TestGame.profile());
            player(quin.id, "Quin", 2.5);
            TestGame.tick(1);
            // Quin stands at x 2.5, so every flame has to fall within 0.75 of it; the 1e-9 allows
            // for floating-point rounding.
            assertTrue(!flames.isEmpty() && flames.stream().allMatch(x -> Math.abs(x - 2.5) <= 0.75 + 1e-9), flames::toString);
            cosmetics.showAuras.setValue(false);
            flames.clear();
            TestGame.tick(1);
            assertTrue(flames.isEmpty());
        } finally {
            TestGame.leaveWorld();
        }
    }

    @Test
    void pendingRowsDeclineAndCancelAndAFriendsServerIsJoined() {
        RelayPeer rex = new RelayPeer("Rex");
        RelayPeer sue = new RelayPeer("Sue");
        rex.send("friend_request", "to", me);
        NetworkSync.sendFriendRequest("Sue");
        until(() -> NetworkSync.incomingRequests.size() == 1 && NetworkSync.outgoingRequests.size() == 1);
        mc.method_1507(new FriendsScreen(null));
        // Opens the Pending tab; incoming rows are listed first, and each row's ✖ sits at layout x
        // 716.
        friendsClick(690, 78); // Pending tab: incoming first, each row's ✖ at x 716
        friendsClick(725, 110);
        assertEquals(me.toString(), rex.await("friend_remove").get("from").getAsString());
        // The same spot again: once Rex's incoming row is gone, Sue's outgoing row moves up into
        // its place.
        friendsClick(725, 110);
        assertEquals(me.toString(), sue.await("friend_remove").get("from").getAsString());
        assertTrue(NetworkSync.incomingRequests.isEmpty() && NetworkSync.outgoingRequests.isEmpty());

        rex.befriend();
        rex.send("status", "status", "online", "server", "mc.rex.net");
        // The Online section lists Rex with a ▶ only once Rex's status carries a server.
        until(() -> "mc.rex.net".equals(friend(rex.id).server()));
        try {
            // Opens Your Friends, where Rex's row is the first row under the Online header, and
            // then clicks its ▶.
            friendsClick(590, 78); // Your Friends: the Online header, then Rex's row with ▶
            friendsClick(725, 130);
            until(() -> mc.method_1558() != null && mc.method_1558().field_3761.equals("mc.rex.net"));
        } finally {
            mc.currentServerEntry = null;
            NetworkSync.removeFriend(rex.id);
        }
    }

    @Test
    void mainMenuListsOnlineFriendsAndItsDropdownSetsTheStatus() {
        RelayPeer tia = new RelayPeer("Tia");
        tia.befriend();
        // Tia watches this client so that the status change below reaches Tia as a presence
        // message.
        tia.send("watch", "uuids", List.of(me));
        tia.await("presence");
        ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
        try {
            List<String> drawn = open(new MainMenuScreen());
            assertTrue(drawn.containsAll(List.of("FRIENDS ONLINE", "Tia", "in menu")), drawn::toString);
            // The status pill sits against the right edge: its width is the own name plus 46, with
            // an 8-unit margin, and the click lands 10 units inside its left end.
            int pill = 640 - (mc.field_1772.method_1727(mc.method_1548().method_1676()) + 46) - 8;
            TestGame.click(pill + 10, 15);
            TestGame.click(500, 100); // the third status row: Busy
            assertEquals("Busy", settings.networkStatus.getValue());
            assertEquals("busy", tia.await("presence", p -> p.get("status").getAsString().equals("busy")).get("status").getAsString());
            TestGame.click(pill + 10, 15);
            TestGame.click(500, 140); // below the separator: Friends & Party
            assertInstanceOf(FriendsScreen.class, mc.field_1755);
        } finally {
            settings.networkStatus.setValue("Online");
            NetworkSync.removeFriend(tia.id);
        }
    }

    @Test
    void anIncomingCallCardOnTheOpenScreenAnswersAndAnAbandonedRingEnds() throws Exception {
        RelayPeer uma = new RelayPeer("Uma");
        // others 2 means a group call, shown as three people including the caller.
        uma.send("call_invite", "to", me, "call", "c-uma", "others", 2);
        until(() -> NetworkSync.activeCall != null);
        class_437 screen = new KeybindSearchScreen(null);
        List<String> drawn = open(screen);
        assertTrue(drawn.containsAll(List.of("Uma", "Group call \u00b7 3 people", "Accept", "Decline")), drawn::toString);
        // The card slides in over time; the click at (350, 35) lands inside Accept once the card
        // has reached its final place.
        Thread.sleep(300); // the card has slid in to y 8: Accept at (331, 23)
        class_11909 accept = new class_11909(350, 35, new class_11910(0, 0));
        try {
            // The click goes through the mouse-click hook of the open screen; the card consumes
            // it, which is why the hook reports false.
            assertFalse(ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, accept), "the card takes the click");
            assertEquals("c-uma", uma.await("call_accept").get("call").getAsString());
            assertInstanceOf(FriendsScreen.class, mc.field_1755);
        } finally {
            VoiceChat.stop();
        }
        // Stopping voice after accepting makes the client leave that call.
        assertEquals("c-uma", uma.await("call_leave").get("call").getAsString());
        // A ring that started 46 seconds ago, with no one joined, must be dropped on the very next
        // tick.
        NetworkSync.activeCall = new NetworkSync.CallState("c-old", uma.id, "Uma", 0, System.currentTimeMillis() - 46_000);
        TestGame.tick(1);
        assertNull(NetworkSync.activeCall);
    }

    @Test
    void theInviteScreenOpensTheWorldAndSendsItsAddressToAnOnlineFriend() {
        RelayPeer vic = new RelayPeer("Vic");
        vic.befriend();
        TestGame.enterWorld();
        try {
            // Opens the world-sharing screen while in a world; the click at (320, 70) opens the
            // world to the network.
            assertTrue(open(ScreenFactory.openWorldScreen(null)).contains("Open World to Friends"));
            TestGame.click(320, 70);
            assertTrue(mc.server.method_3860());
            // The chat line is fed in directly; the domain after "hosted on domain" becomes the
            // address in the invite.
            WorldPublisher.capturePublicAddress("[e4mc] Local game hosted on domain calm-owl.eu.e4mc.link"); // as the chat mixin hands it over
            TestGame.click(430, 100); // the first friend row's Invite
            JsonObject invite = vic.await("world_invite");
            assertEquals(List.of("calm-owl.eu.e4mc.link", WorldPublisher.getWorldName()), List.of(invite.get("address").getAsString(), invite.get("world").getAsString()));
            // A successful invite relabels the row, and a second click on that row sends nothing
            // more.
            assertTrue(TestGame.tick(1).contains("Invited \u2714"));
            TestGame.click(430, 100);
            TestGame.tick(5);
            // The first invite has already been taken by await, so any world_invite still in got
            // would be a second one.
            assertTrue(vic.got.stream().noneMatch(m -> m.get("type").getAsString().equals("world_invite")), "one invite a friend");
        } finally {
            WorldPublisher.clearPublicAddress();
            NetworkSync.removeFriend(vic.id);
            TestGame.leaveWorld();
        }
    }

    @Test
    void theMicrophonePageShowsTheLevelAndItsTogglesAndSavesOnDone() {
        VoiceChatModule voice = TestGame.use(VoiceChatModule.class);
        // Starts with the test mixer's device so that the Mic row click has a next device to
        // switch to.
        voice.micDeviceSetting.setValue(StandInMixerProvider.INFO.getName());
        try {
            voice.micSettingsButton.action.run(); // the module's "Microphone" button
            assertInstanceOf(MicrophoneScreen.class, mc.field_1755);
            // The level from the test device has to rise above the voice threshold before the page
            // shows sending.
            TestGame.until("mic level", () -> MicTest.level > voice.voiceThreshold.getFloatValue(), 10);
            assertTrue(TestGame.tick(1).contains("sending"), class_332.frameStrings()::toString);
            TestGame.click(200, 45); // Mic row: the next device
            assertFalse(voice.micDeviceSetting.getValue().equals(StandInMixerProvider.INFO.getName()));
            TestGame.click(400, 158); // Push to Talk
            assertEquals("Push to Talk", voice.activationMode.getValue());
            assertTrue(TestGame.tick(1).contains("quiet"));
            // Counts the live threads with the test's name; one left means the first device's test
            // has ended after the switch.
            Supplier<Long> tests = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Useless-Mic-Test")).count();
            TestGame.until("the first device's test to end", () -> tests.get() == 1, 5);
            TestGame.click(460, 338); // Done
            assertFalse(mc.field_1755 instanceof MicrophoneScreen);
            // Done has to end the mic test thread completely before voice chat takes the
            // microphone again.
            assertEquals(0, tests.get(), "voice chat restarts once the test has let go of the microphone");
        } finally {
            MicTest.stop();
        }
    }

    @Test
    void hudEditorOpensAModulesSettingsByRightClickOrItsLeftCornerDot() {
        FpsModule fps = TestGame.on(FpsModule.class);
        double x = fps.relativeX, y = fps.relativeY;
        fps.relativeX = 0.25;
        fps.relativeY = 0.25;
        try {
            // With the module at 0.25 of the screen its corner is at (160, 90); the right-click at
            // (170, 95) lands inside the module, and the left click lands on the corner dot
            // itself.
            for (class_11909 click : List.of(new class_11909(170, 95, new class_11910(1, 0)), new class_11909(160, 90, new class_11910(0, 0)))) {
                open(new HudEditorScreen(null));
                mc.field_1755.method_25402(click, false);
                assertInstanceOf(ModMenuScreen.class, mc.field_1755);
                assertTrue(TestGame.tick(1).contains(fps.description), class_332.frameStrings()::toString);
            }
        } finally {
            fps.relativeX = x;
            fps.relativeY = y;
        }
    }

    @Test
    void keybindSearchRebindsTheClickedRowToTheNextKeyAndEscUnbinds() {
        // Finds the jump binding by its translation key so its label can be read back, and
        // restored at the end.
        class_304 jump = Arrays.stream(mc.field_1690.field_1839).filter(k -> k.method_1431().equals("key.jump")).findFirst().orElseThrow();
        open(new KeybindSearchScreen(null));
        "jump".chars().forEach(c -> mc.field_1755.method_25400(new class_11905(c, 0)));
        try {
            TestGame.click(320, 75);
            assertTrue(TestGame.tick(1).contains("> press <"));
            // Any key pressed while the row shows "> press <" becomes its binding; this one shows
            // as J.
            mc.field_1755.method_25404(new class_11908(74, 0, 0));
            assertEquals("J", jump.method_16007().getString());
            TestGame.click(320, 75);
            mc.field_1755.method_25404(new class_11908(256, 0, 0));
            // After Esc the label equals the unbound key's name, and the screen stays open.
            assertEquals(class_3675.field_16237.method_27445().getString(), jump.method_16007().getString());
            assertInstanceOf(KeybindSearchScreen.class, mc.field_1755, "Esc on an armed row only unbinds");
        } finally {
            // Puts jump back so that later tests start from its usual key.
            jump.method_1422(jump.method_1429());
        }
    }

    @Test
    void theAiScreenSendsWhatIsTypedOnEnterAndShowsTheAnswer() {
        open(ScreenFactory.aiScreen(null));
        "sky blue".chars().forEach(c -> mc.field_1755.method_25400(new class_11905(c, 0)));
        // Enter sends the typed text; the wait ends once the reply has arrived.
        mc.field_1755.method_25404(new class_11908(257, 0, 0));
        until(() -> !AssistantChat.awaitingReply);
        List<String> drawn = TestGame.tick(1);
        assertTrue(drawn.containsAll(List.of("sky blue", "I found no module or setting for that.")), drawn::toString);
    }

    @Test
    void theEmoteWheelPlaysASlotAndItsCentreStops() {
        TestGame.enterWorld();
        EmotesModule emotes = TestGame.on(EmotesModule.class);
        // G is set explicitly because the wheel may have been bound to another key earlier.
        TestGame.set(emotes, "wheel", 71); // G (the first start may have bound another key)
        try {
            // G pressed and let go with nothing under the mouse: the wheel stays open for a click. It is drawn for two frames
            // only; from the third its slots show player previews, which need the render-state mixin.
            TestGame.press(71);
            assertInstanceOf(EmoteMenuScreen.class, mc.field_1755);
            // Index 2 is the slot right of the centre, which is why the click is at x 385, right
            // of the centre at 320.
            String right = emotes.getSlots().get(2);
            assertTrue(class_332.frameStrings().contains(EmoteManager.findEmote(right).name), class_332.frameStrings()::toString);
            TestGame.click(385, 180); // slot 2, to the right of the centre
            assertEquals(right, EmoteManager.getCurrentEmote().id);
            assertNull(mc.field_1755);
            assertFalse(mc.field_1690.method_31044().method_31034(), "third person while emoting");
            // The wheel opens again while the emote plays; clicking the centre stops the emote and
            // gives the camera back.
            TestGame.press(71);
            assertTrue(EmoteManager.isPlayingEmote());
            TestGame.click(320, 180); // the centre
            assertTrue(mc.field_1690.method_31044().method_31034());
            assertFalse(EmoteManager.isPlayingEmote());
            TestGame.press(71);
            TestGame.click(320, 320); // Emote Menu
            assertInstanceOf(EmotesScreen.class, mc.field_1755);
        } finally {
            // Releases G so that a held key does not carry into later tests.
            class_304.onKey(71, false);
            EmoteManager.stopEmote();
            TestGame.leaveWorld();
        }
    }

    @Test
    void theEmotesScreenDragsAnEmoteOntoTheWheelClearsASlotAndPlaysOnDoubleClick() {
        TestGame.enterWorld();
        EmotesModule emotes = TestGame.use(EmotesModule.class);
        try {
            mc.method_1507(ScreenFactory.emotesScreen(null)); // not drawn: its player preview needs the render-state mixin
            class_437 screen = mc.field_1755;
            class_11910 left = new class_11910(0, 0);
            // Tiles are 62x74 from (192, 38); the eight wheel slots are 50x30 from (192, 320), 54 apart.
            screen.method_25402(new class_11909(220, 70, left), false);
            screen.method_25403(new class_11909(590, 330, left), 370, 260);
            screen.method_25406(new class_11909(590, 330, left));
            assertEquals(EmoteManager.getAllEmotes().get(0).id, emotes.getSlots().get(7));
            // A right-click on the same slot empties it.
            screen.method_25402(new class_11909(590, 330, new class_11910(1, 0)), false);
            assertEquals("", emotes.getSlots().get(7));
            // A double click at x 290 hits the second tile (254–316), so emote 1 plays and the
            // screen closes.
            screen.method_25402(new class_11909(290, 70, left), true);
            assertEquals(EmoteManager.getAllEmotes().get(1).id, EmoteManager.getCurrentEmote().id);
            assertNull(mc.field_1755);
        } finally {
            EmoteManager.stopEmote();
            TestGame.leaveWorld();
        }
    }

    /**
     * Hands JSON to the client as if the page had sent it, then ticks once so the screen acts on
     * it before the next check.
     */
    static void send(RinkuBrowser page, String json) {
        TestGame.fromPage(page, json);
        TestGame.tick(1);
    }

    /**
     * The newest script the client ran on the page; fails if none has run yet.
     */
    static String lastScript(RinkuBrowser page) {
        List<String> scripts = page.getScripts();
        return scripts.get(scripts.size() - 1);
    }

    @Test
    void theWebMenuRunsItsActionsCapturesKeysAndCopiesFromThePage() {
        // Set before opening, so the factory builds a web page instead of the classic screen.
        System.setProperty("rinku.present", "true");
        mc.method_1507(ScreenFactory.modsScreen(null));
        RinkuBrowser page = TestGame.shownPage();
        assertTrue(lastScript(page).startsWith("window.useless && window.useless.update(") && lastScript(page).contains("\"mods\""));
        Zoom zoom = TestGame.use(Zoom.class);
        EmotesModule emotes = TestGame.use(EmotesModule.class);
        boolean zoomOn = zoom.isEnabled();
        send(page, "{\"a\":\"toggle\",\"mod\":\"zoom\"}");
        send(page, "{\"a\":\"fav\",\"mod\":\"zoom\"}");
        send(page, "{\"a\":\"set\",\"mod\":\"zoom\",\"setting\":\"mode\",\"value\":\"Toggle\"}");
        send(page, "{\"a\":\"set\",\"mod\":\"zoom\",\"setting\":\"factor\",\"value\":8}");
        send(page, "{\"a\":\"set\",\"mod\":\"zoom\",\"setting\":\"mode\",\"value\":\"Sideways\"}");
        // The Sideways value was not accepted, so mode keeps Toggle; factor is read back as the
        // double 8.0.
        assertEquals(List.of(!zoomOn, true, "Toggle", 8.0), List.of(zoom.isEnabled(), zoom.favorite, zoom.mode.getValue(), zoom.factor.getValue()));
        send(page, "{\"a\":\"reset\",\"mod\":\"zoom\"}");
        assertEquals("Hold", zoom.mode.getValue());

        // A module key: the next key is stored, Backspace clears it.
        send(page, "{\"a\":\"listen\",\"mod\":\"emotes\",\"setting\":\"wheel\"}");
        assertTrue(lastScript(page).contains("\"listening\":\"emotes:wheel\""), () -> lastScript(page));
        mc.field_1755.method_25404(new class_11908(72, 0, 0));
        assertEquals(72, emotes.wheelKey.getValue());
        send(page, "{\"a\":\"listen\",\"mod\":\"emotes\",\"setting\":\"wheel\"}");
        mc.field_1755.method_25404(new class_11908(259, 0, 0));
        // The Backspace code clears the binding to −1.
        assertEquals(-1, emotes.wheelKey.getValue());
        // Persistent pages push their own state while their tab is open.
        send(page, "{\"a\":\"ui\",\"editing\":false,\"layer\":false,\"tab\":\"friends\"}");
        TestGame.tick(2);
        int before = page.getScripts().size();
        TestGame.tick(40);
        assertTrue(page.getScripts().subList(before, page.getScripts().size()).stream()
                .filter(s -> s.contains("window.useless.patch({\"pages\":{\"friends\"")).count() >= 2);

        // Ctrl+C on the menu's file: page asks for the selection, which comes back tagged with a one-time token.
        mc.field_1755.method_25404(new class_11908(67, 0, 2));
        String script = lastScript(page);
        // "useless-clip:" has 13 characters, so the token is everything from there up to the next
        // colon.
        String token = script.substring(script.indexOf("useless-clip:") + 13, script.indexOf(':', script.indexOf("useless-clip:") + 13));
        // A message with a wrong token is ignored; only the one carrying the issued token sets the
        // clipboard.
        Rinku.getClient().fireConsoleMessage(page, CefSettings.LogSeverity.LOGSEVERITY_INFO, "useless-clip:bad:\"forged\"", "index.html", 1);
        Rinku.getClient().fireConsoleMessage(page, CefSettings.LogSeverity.LOGSEVERITY_INFO, "useless-clip:" + token + ":\"picked text\"", "index.html", 1);
        TestGame.tick(1);
        assertEquals("picked text", mc.field_1774.method_1460());

        send(page, "{\"a\":\"screen\",\"screen\":\"hud\"}");
        assertInstanceOf(HudEditorScreen.class, mc.field_1755);
        mc.method_1507(ScreenFactory.modsScreen(null));
        // The new page reports ready before the 344 key is pressed, which closes the menu.
        send(TestGame.page(), "{\"a\":\"ready\"}");
        mc.field_1755.method_25404(new class_11908(344, 0, 0)); // the menu key closes it
        assertFalse(mc.field_1755 instanceof ScreenFactory);
    }

    @Test
    void aWebPageThatFailsToLoadGivesWayToTheClassicScreen() {
        System.setProperty("rinku.present", "true");
        mc.method_1507(ScreenFactory.friendsScreen(null));
        RinkuBrowser page = TestGame.page();
        // A failed sub-frame load (first supplier false) and an aborted main load must neither
        // count as failure.
        Rinku.getClient().fireLoadError(page, () -> false, CefLoadHandler.ErrorCode.ERR_FAILED, "sub frame", "x.png");
        Rinku.getClient().fireLoadError(page, () -> true, CefLoadHandler.ErrorCode.ERR_ABORTED, "aborted", page.getURL());
        TestGame.tick(1);
        assertInstanceOf(ScreenFactory.class, mc.field_1755, "sub-frame errors and aborted loads are no failure");
        // A real main-frame error closes the page and falls back to the classic friends screen.
        Rinku.getClient().fireLoadError(page, () -> true, CefLoadHandler.ErrorCode.ERR_FILE_NOT_FOUND, "not found", page.getURL());
        TestGame.tick(1);
        assertInstanceOf(FriendsScreen.class, mc.field_1755);
        assertTrue(page.isClosed());
        // The next menu starts a new page; its ready clears the failure count.
        mc.method_1507(ScreenFactory.friendsScreen(null));
        // Without this ready, the earlier failure would still count against the new page.
        send(TestGame.page(), "{\"a\":\"ready\"}");
        assertInstanceOf(ScreenFactory.class, mc.field_1755);
    }

    @Test
    void filesDroppedOnTheCosmeticsAndProfilesPages() throws Exception {
        System.setProperty("rinku.present", "true");
        Path small = TestGame.DIR.resolve("small.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", small.toFile());
        ScreenFactory cosmetics = (ScreenFactory) ScreenFactory.cosmeticsScreen(null);
        mc.method_1507(cosmetics);
        RinkuBrowser page = TestGame.shownPage();
        cosmetics.method_29638(List.of(small));
        // A 10x10 PNG is refused by its size; the page body has to show the reason.
        TestGame.until("the skin status", () -> String.valueOf(page.text("#body-cosmetics")).contains("A skin must be 64x64 pixels (this one is 10x10)"), 10);
        // Plain text under a .png name is refused as not being a PNG.
        cosmetics.method_29638(List.of(Files.writeString(TestGame.DIR.resolve("skin.png"), "not an image at all, not at all")));
        assertEquals("That is not a PNG image", SkinManager.getStatus());

        ProfileManager.saveCurrent();
        String before = ProfileManager.getCurrentProfile();
        ScreenFactory profiles = (ScreenFactory) ScreenFactory.profilesScreen(null);
        mc.method_1507(profiles);
        RinkuBrowser shown = TestGame.shownPage();
        try {
            profiles.method_29638(List.of(small));
            // An image is not a profile, so the page explains which files it accepts.
            TestGame.until("the profile status", () -> "Drop a .json (Feather) or .txt (Useless) profile.".equals(shown.text("#profile-status")), 10);
            // A profile encoded from the current settings under the name Dropped; loading it makes
            // it current, possibly with a suffix added to the name.
            Path text = Files.writeString(TestGame.DIR.resolve("dropped.txt"), ProfileManager.encodeProfile("Dropped", ProfileManager.createSnapshot()));
            profiles.method_29638(List.of(text));
            assertTrue(ProfileManager.getCurrentProfile().startsWith("Dropped"), ProfileManager.getCurrentProfile());
        } finally {
            // Reloads the profile that was current before and deletes the dropped one, unless
            // loading it never switched profiles.
            String dropped = ProfileManager.getCurrentProfile();
            ProfileManager.loadProfile(before);
            if (!dropped.equals(before)) ProfileManager.deleteProfile(dropped);
        }
    }

    @Test
    void aBrowserCacheHeldByAnotherRunningGameIsSwappedForAFreeOne() throws Exception {
        Path game = FabricLoader.getInstance().getGameDir().toAbsolutePath();
        Path preferred = Files.createDirectories(TestGame.DIR.resolve("cef-held"));
        Path first = Files.createDirectories(game.resolve("rinku-cef-cache"));
        // The parent process is alive and is not this game, so a lock naming it counts as held by
        // another running game.
        long other = ProcessHandle.current().parent().orElseThrow().pid(); // alive, and not this game
        // The default cache next to the game is held by that same process, so the next free one is
        // rinku-cef-cache-2.
        Files.createSymbolicLink(first.resolve("SingletonLock"), Path.of("some-host-" + other));
        try {
            // Cases: another live process moves the cache, while this game's own pid, 2147483647
            // and a name without a pid all keep the preferred directory.
            for (String[] lock : new String[][]{{"some-host-" + other, "rinku-cef-cache-2"},
                    {"some-host-" + ProcessHandle.current().pid(), null}, {"some-host-2147483647", null}, {"no-pid-x", null}}) {
                Files.deleteIfExists(preferred.resolve("SingletonLock"));
                Files.createSymbolicLink(preferred.resolve("SingletonLock"), Path.of(lock[0]));
                assertEquals(lock[1] == null ? preferred : game.resolve(lock[1]), CefCacheLocator.resolveFreeCacheDir(preferred), lock[0]);
            }
        } finally {
            // Removes the symlinks and the created cache directory so that later runs do not find
            // a lock.
            Files.deleteIfExists(preferred.resolve("SingletonLock"));
            Files.deleteIfExists(first.resolve("SingletonLock"));
            Files.deleteIfExists(first);
        }
    }
}
