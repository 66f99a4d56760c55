/*
 * Drives the client's web-backed screens and its music, Discord, emote and cosmetics jobs through
 * TestGame. Each test opens a screen or enables a module, then sends clicks, keys or page
 * messages. It then polls drawn frames, open browser URLs, saved files or static state until the
 * expected result shows. The static mc is filled once in start, and every helper forwards to
 * TestGame, so all tests share one client with TestGame.Restore registered around each. Several
 * tests set the rinku.present property before opening screens, and those that start servers or
 * speakers stop them in finally blocks.
 */
package net.torrizo.uselessclient.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.torrizo.uselessclient.TestGame;
import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.discord.DiscordIpcServer;
import standin.music.SpotifyWebApi;

/**
 * The web area's jobs as the stand-in game drives them (window 640x360 GUI units); the outside programs are the stand-ins in
 * stubs/ (surefire puts stubs/bin first on PATH and names stubs/bin/librespot as the music player).
 */
@ExtendWith(TestGame.Restore.class)
class WebAreaTest {
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestGame.client();
    }

    /**
     * Advances the game count ticks and returns the strings TestGame collected; tests call
     * frames(1) to render once and then check what was drawn.
     */
    static List<String> frames(int count) {
        return TestGame.tick(count);
    }

    /**
     * Polls done through TestGame.until for up to the given seconds; what is the label for the
     * step being waited on.
     */
    static void await(String what, BooleanSupplier done, int seconds) throws InterruptedException {
        TestGame.until(what, done, seconds);
    }

    /**
     * Takes window GUI coordinates, which is why the tests scale layout positions by hand before
     * passing them.
     */
    static void click(double x, double y) {
        TestGame.click(x, y);
    }

    /**
     * Lists the URLs of browsers that are still open; closed ones are skipped, so a tab left over
     * from an earlier screen can't satisfy a contains check.
     */
    static List<String> urls() {
        return Rinku.getBrowsers().stream().filter(b -> !b.isClosed()).map(RinkuBrowser::getURL).toList();
    }

    @Test
    void musicScreenTabsLoadTheirPagesAndAPasteReachesThePage() {
        System.setProperty("rinku.present", "true");
        MusicBrowser.open(null, null);
        // Each click picks a tab by its x position along the row at y 15, and the check after it
        // looks for that tab's page among the open browsers.
        click(30, 15);
        assertTrue(urls().contains("https://open.spotify.com/"), urls()::toString);
        click(80, 15);
        assertTrue(urls().contains("https://www.deezer.com/"), urls()::toString);
        click(140, 15);
        // The Discord tab is checked through the drawn frame strings; its browser is then found by
        // exact URL so that the scripts sent to it can be read.
        assertTrue(frames(1).contains("discord.com/app"), class_332.frameStrings()::toString);
        RinkuBrowser discord = Rinku.getBrowsers().stream().filter(b -> !b.isClosed() && b.getURL().equals("https://discord.com/app")).findFirst().orElseThrow();
        // The clipboard holds quotes and a trailing zero-width space, while the expected script
        // has the quotes escaped and the zero-width character gone, so the paste is escaped and
        // cleaned before it reaches the page.
        mc.field_1774.method_1455("hello \"web\"\u200B");
        mc.field_1755.method_25404(new class_11908(86, 0, 2)); // Ctrl+V
        assertTrue(discord.getScripts().stream().anyMatch(s -> s.contains("const t=\"hello \\\"web\\\"\"")), discord.getScripts()::toString);
        // Copy is only offered on local file: pages; on discord.com it is swallowed without a script.
        int scripts = discord.getScripts().size();
        mc.field_1755.method_25404(new class_11908(67, 0, 2));
        // Comparing the script count before and after proves that nothing new was sent to the
        // page.
        assertEquals(scripts, discord.getScripts().size());
    }

    @Test
    void discordPresenceIsSentOnConnectAndTheScreenListsVoiceChannels() throws Exception {
        // A local IPC server is bound at the default path before the module is enabled; its parent
        // directory may not exist yet, hence createDirectories.
        Path ipc = DiscordIpcServer.defaultPath();
        Files.createDirectories(ipc.getParent());
        try (DiscordIpcServer discord = DiscordIpcServer.start(ipc)) {
            DiscordRpModule module = ModuleManager.getModule(DiscordRpModule.class);
            // The token is written before the module starts: its app_id copies the module's own
            // setting, and expires_at lies 86 400 000 ms (one day) ahead.
            JsonObject token = new JsonObject();
            token.addProperty("app_id", module.appId.getValue().trim());
            token.addProperty("access_token", "t");
            token.addProperty("refresh_token", "r");
            token.addProperty("expires_at", System.currentTimeMillis() + 86_400_000L);
            Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("uselessclient-discord.json"), token.toString());
            module.setEnabled(true);
            // The module retries every 15 s, so a failed try by an earlier test costs at most that.
            await("SET_ACTIVITY", () -> !discord.activities().isEmpty(), 25);
            // Only the first activity is inspected, the one sent while the client sits in the main
            // menu.
            JsonObject activity = discord.activities().get(0);
            assertEquals("In the Main Menu", activity.get("details").getAsString());
            assertEquals("Minecraft 1.21.11", activity.get("state").getAsString());
            assertEquals("logo", activity.getAsJsonObject("assets").get("large_image").getAsString());
            // The screen opens only after sign-in and guild data have arrived, so the click below
            // lands on loaded content.
            await("sign-in", () -> DiscordRpc.authorized && !DiscordRpc.guilds.isEmpty(), 10);

            mc.method_1507(ScreenFactory.discordScreen(null));
            float scale = 0.9F; // min(640 / 700, 360 / 400): the panel is at (25, 20) in layout units
            // 40 and 66 in layout units times 0.9 give 36 and 59.4 in GUI units; this entry leads
            // to the channel list that is checked next.
            click(40 * scale, 66 * scale);
            await("channels", () -> frames(1).contains("♪ Lounge"), 10);
            List<String> drawn = class_332.frameStrings();
            // Stage and voice channels and a member name must be drawn, while the text channel
            // general must not be.
            assertTrue(drawn.contains("◎ Stage") && drawn.contains("Alex") && !drawn.contains("♪ general"), drawn::toString);
            assertTrue(drawn.contains("NOT IN A CALL"), drawn::toString);
            click(120 * scale, 86 * scale); // the first channel row: join it
            await("call", () -> frames(1).contains("VOICE CONNECTED"), 10);
            // Clicking the first row must select channel 301 in DiscordRpc's static state.
            assertEquals("301", DiscordRpc.selectedChannel.id());
            // The server pushes a SPEAKING_START event whose payload carries only user_id 101, and
            // the client must add that id to speakingUsers.
            discord.push("SPEAKING_START", speaker("101"));
            await("speaking", () -> DiscordRpc.speakingUsers.contains("101"), 5);
            // An unknown id must be refused with a status message.
            DiscordRpc.joinChannel("999");
            await("refusal", () -> DiscordRpc.status.contains("Invalid channel id: 999"), 5);
            DiscordRpc.leaveChannel();
            await("leave", () -> DiscordRpc.selectedChannel == null, 5);
        } finally {
            // Disconnecting in finally keeps DiscordRpc's static connection from reaching the next
            // test, even when an await times out.
            DiscordRpc.disconnect();
        }
    }

    static JsonObject speaker(String id) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", id);
        return data;
    }

    @Test
    void spotifySpeakerGoesFromNotLinkedToReadyAndTakesPlaybackAgainstItsStandIns() throws Exception {
        assertTrue(SpotifySpeaker.isInstalled(), "surefire names stubs/bin/librespot in -Duselessclient.librespot");
        // Stopping the speaker and deleting its state.json gives a logged-out start, which is the
        // state that shows the link prompt.
        SpotifySpeaker.stop();
        Files.deleteIfExists(Path.of(System.getProperty("uselessclient.librespotDir"), "state.json"));
        assertFalse(SpotifySpeaker.isLoggedIn());
        System.setProperty("rinku.present", "true");
        mc.method_1507(new MusicScreen(null, MusicScreen.StreamService.SPOTIFY));
        await("link prompt", () -> frames(1).contains("Hear Spotify in Minecraft: link the speaker once (Premium)"), 20);
        // 640 - 106 + 10 = 544, ten units into a button whose left edge lies 106 units from the
        // right side of the 640-wide window.
        click(640 - 106 + 10, 40); // "Link speaker"
        String link = SpotifySpeaker.getLinkUrl();
        assertTrue(urls().contains(link), urls()::toString);
        // Before the link is confirmed, startPlayback returns this message instead of starting
        // playback.
        assertEquals("Speaker is not ready yet", SpotifySpeaker.startPlayback());
        // Opening the link page stands for the user confirming the speaker in Spotify.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofString());
        await("ready", () -> SpotifySpeaker.getState() == SpotifySpeaker.SpeakerState.READY, 10);
        assertTrue(frames(1).stream().anyMatch(s -> s.startsWith("Speaker ready - press Play here")), class_332.frameStrings()::toString);
        assertTrue(SpotifySpeaker.isLoggedIn());
        Path speaker = Path.of(System.getProperty("uselessclient.librespotDir"));
        // The Web API server is started with port 0 and the speaker folder, and its base URL is
        // put in the SPOTIFY_BASE property so that the Play request goes to it.
        SpotifyWebApi spotify = SpotifyWebApi.start(0, speaker);
        System.setProperty(SpotifySpeaker.SPOTIFY_BASE, spotify.baseUrl());
        try {
            // 640 - 96 + 10 = 554, ten units into the Play here button.
            click(640 - 96 + 10, 40); // "Play here"
            await("the transfer", () -> frames(1).contains("Playing through Minecraft ✔"), 10);
            // The transfer is checked in the speaker's log against the device id that the speaker
            // wrote to its folder.
            assertTrue(Files.readString(speaker.resolve("useless-speaker.log")).contains("playback transferred to device "
                    + Files.readString(speaker.resolve("useless-device-id")).trim() + ", playing"));
        } finally {
            // Clearing the property and stopping both processes in finally keeps a failed wait
            // from leaving later tests pointed at this server.
            System.clearProperty(SpotifySpeaker.SPOTIFY_BASE);
            spotify.stop();
            SpotifySpeaker.stop();
        }
    }

    @Test
    void nowPlayingReadsTitleAndArtistFromPlayerctl() throws Exception {
        // Deleting state first means any state file seen later was written by the toggle below.
        Path player = Path.of(System.getenv("PLAYERCTL_DIR"));
        Files.deleteIfExists(player.resolve("state"));
        Files.createDirectories(player);
        // An 8x8 all-black PNG is written as the cover; the cover id is awaited separately once
        // the track itself is seen.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", player.resolve("cover.png").toFile());
        await("track", () -> NowPlaying.currentTrack() != null, 10);
        NowPlaying.Track track = NowPlaying.currentTrack();
        assertEquals("Stand-in Song", track.title());
        assertEquals("Stand-in Artist", track.artist());
        assertTrue(track.playing());
        // 180 seconds is the 3:00 expected in the drawn time.
        assertEquals(180.0, track.length());
        await("cover", () -> NowPlaying.getCoverId() != null, 5);
        // beginFrame is called before the direct render so that frameStrings reflects this render.
        class_332.beginFrame();
        ModuleManager.getModule(MusicModule.class).render(new class_332(), false);
        // The artist line is cut to the room left beside the time (the stand-in font is 6 px a character).
        assertTrue(class_332.frameStrings().containsAll(List.of("Stand-in Song", "Stan", "0:12 / 3:00")), class_332.frameStrings()::toString);
        NowPlaying.togglePlayPause();
        // The toggle is seen twice: first in the state file, then in NowPlaying.currentTrack once
        // it reports the track as not playing.
        await("play-pause", () -> Files.exists(player.resolve("state")) && read(player.resolve("state")).startsWith("Paused"), 10);
        await("paused track", () -> !NowPlaying.currentTrack().playing(), 10);
    }

    /**
     * Returns an empty string when the read fails, so the await condition stays false and is tried
     * again.
     */
    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    void anEmoteMadeInTheEditorIsSavedPlaysAndSurvivesAShareCode() throws Exception {
        // The emote checks run inside a world, and leaveWorld in finally leaves it even when an
        // assertion fails.
        TestGame.enterWorld();
        try {
            ModuleManager.getModule(EmotesModule.class).setEnabled(true);
            Animation draft = new Animation(EmoteManager.newEmoteId(), "Salute", true, 40, false);
            // One-slot array so the save callback can hand the saved emote out of the lambda.
            Animation[] saved = new Animation[1];
            // Not rendered: its player preview needs the render-state mixin (EmoteHolder), which the stand-in host doesn't apply.
            mc.method_1507(new EmoteEditorScreen(null, draft, true, emote -> saved[0] = emote));
            // The slider starts at x 300 and is 202 wide, so three quarters is x 451.5, which
            // should store 90 for rightArm at tick 0.
            click(300 + 0.75 * 202, 88); // right arm pitch slider at 3/4: 90 degrees at tick 0
            click(200, 335); // Save
            assertNotNull(saved[0]);
            // Save both passes the emote to the callback and leaves mc.field_1755 null.
            assertNull(mc.field_1755);
            Path file = FabricLoader.getInstance().getConfigDir().resolve("uselessclient-emotes/" + draft.id + ".json");
            assertTrue(Files.readString(file).contains("\"rightArm\""));
            // Reloading from disk shows that the value comes from the saved file and not from the
            // draft in memory.
            EmoteManager.loadEmotes();
            Animation loaded = EmoteManager.findEmote(draft.id);
            // Element 1 of the first rightArm keyframe must read back as the 90 set by the slider.
            assertEquals(90f, loaded.tracks.get("rightArm").get(0)[1]);
            // Every emote slot of the module must name a built-in emote.
            assertTrue(EmoteManager.getBuiltInEmotes().stream().map(e -> e.id).toList()
                    .containsAll(ModuleManager.getModule(EmotesModule.class).getSlots()));
            EmoteManager.startEmote(loaded);
            assertTrue(EmoteManager.isPlayingEmote());
            assertEquals(draft.id, EmoteManager.getCurrentEmote().id);

            String code = EmoteManager.encodeEmote(loaded);
            assertTrue(code.startsWith("UEMOTE1:"));
            Animation copy = EmoteManager.decodeEmote(code);
            // Decoding gives the copy a new id but the same tracks.
            assertNotEquals(loaded.id, copy.id);
            assertEquals(loaded.toJson().get("tracks"), copy.toJson().get("tracks"));
            // Both a body that is not base64 after the prefix and a string without the prefix
            // decode to null.
            assertNull(EmoteManager.decodeEmote("UEMOTE1:not base64!"));
            assertNull(EmoteManager.decodeEmote("something else"));
        } finally {
            EmoteManager.stopEmote();
            TestGame.leaveWorld();
        }
    }

    @Test
    void equippingACapeAndAHatOnTheCosmeticsPageChangesTheProfile() {
        System.setProperty("rinku.present", "true");
        TestGame.on(CosmeticsModule.class);
        class_437 screen = ScreenFactory.cosmeticsScreen(null);
        mc.method_1507(screen);
        RinkuBrowser page = TestGame.shownPage();
        TestGame.type(page, "#cos-cape", "Founder Cape");
        TestGame.type(page, "#cos-hat", "Crown");
        // After the valid picks, the page asks to equip an unknown hat; the profile must keep
        // Crown and mc.field_1755 must still hold the same screen.
        TestGame.fromPage(page, "{\"a\":\"equip\",\"page\":\"cosmetics\",\"key\":\"hat\",\"value\":\"Unknown Hat\"}");
        frames(1);
        assertEquals(screen, mc.field_1755);
        CosmeticProfile profile = CosmeticProfile.forPlayer(mc.method_1548().method_44717());
        assertEquals("Founder Cape", profile.cape());
        assertEquals("Crown", profile.hat());
    }

    @Test
    void capeNamesOfThePickerSurviveTheProfileAndFeatherKeysMapOntoModules() {
        JsonObject json = new JsonObject();
        // Every cape the picker offers must survive fromJson, while an unknown name falls back to
        // None.
        for (String cape : ModuleManager.getModule(CosmeticsModule.class).capeStyle.options) {
            json.addProperty("cape", cape);
            assertEquals(cape, CosmeticProfile.fromJson(json).cape());
        }
        json.addProperty("cape", "Made Up");
        assertEquals("None", CosmeticProfile.fromJson(json).cape());

        // FPS, Zoom2 and CPS should match modules and other should not, which gives matchedCount
        // 3; values arrive as strings and the mode arrives in upper case.
        JsonObject profile = com.google.gson.JsonParser.parseString("{\"FPS\":{\"textColor\":\"255/0/0/255\"},"
                + "\"Zoom2\":{\"zoomFactor\":\"8\",\"mode\":\"TOGGLE\"},\"CPS\":{},\"other\":{}}").getAsJsonObject();
        assertTrue(FeatherImporter.looksLikeFeatherProfile(profile));
        FeatherImporter.ImportResult result = FeatherImporter.applyProfile(profile, "Feather test");
        assertEquals(3, result.matchedCount());
        assertEquals(8.0, ModuleManager.getModule(Zoom.class).factor.getValue());
        assertEquals("Toggle", ModuleManager.getModule(Zoom.class).mode.getValue());
        // The 255/0/0/255 string becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, ModuleManager.getModule(FpsModule.class).textColorSetting.getValue());
        // Resetting keeps the imported values from leaking into later tests.
        ModuleManager.getModule(Zoom.class).resetSettings();
        ModuleManager.getModule(FpsModule.class).resetSettings();
    }
}
