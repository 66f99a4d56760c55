/*
 * Drives the jobs the other module tests skip and checks what each one outputs. Rewind clips are
 * parsed as AVI bytes, Go Live frames are pushed through a relay peer both ways, the web title
 * page's events and commands are compared as strings, and ArmorBar and crosshair markers are drawn
 * into a recording draw context. The tests share the client set up before all of them, and each
 * one undoes its own files, screens and connections in a finally block.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.modules.RelayPeer.me;
import static net.torrizo.uselessclient.modules.RelayPeer.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1304;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_429;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_7924;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.torrizo.uselessclient.TestGame;

import org.cef.CefSettings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The jobs the other test classes leave out: Rewind clips, Go Live frames, the web title, ArmorBar, CombatSounds, hit markers. */
@ExtendWith(TestGame.Restore.class)
class LeftoverJobsTest {
    /**
     * The one client shared by every test, fetched once before any of them runs.
     */
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.client();
    }

    /**
     * Reads a 4-byte little-endian int at offset at, which is the byte order of the RIFF/AVI
     * header fields.
     */
    static int intLE(byte[] data, int at) {
        return ByteBuffer.wrap(data, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Linear scan for the first place the four ASCII bytes of fourcc occur; gives -1 when they
     * never do.
     */
    static int indexOf(byte[] data, String fourcc) {
        byte[] tag = fourcc.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i + 4 <= data.length; i++) {
            if (Arrays.equals(data, i, i + 4, tag, 0, 4)) return i;
        }
        return -1;
    }

    @Test
    void rewindRecordsFramesAndF8WritesThemAsAnMjpgAvi() throws Exception {
        TestGame.enterWorld();
        TestGame.on(RewindModule.class);
        Path clips = FabricLoader.getInstance().getGameDir().resolve("screenshots/clips");
        try (TestGame.Chat chat = new TestGame.Chat()) {
            // MinecraftMixin calls this once per rendered frame; at 30 fps a frame is due every 33 ms.
            for (int i = 0; i < 10; i++) {
                RewindModule.updateCapture();
                TestGame.tick(1);
                // Sleeping 40 ms is longer than the 33 ms frame interval, so each of the 10 calls
                // should find a frame due.
                Thread.sleep(40);
            }
            TestGame.press(297);
            // Saving runs in the background, so the test waits for the chat confirmation before
            // reading the folder.
            TestGame.until("the clip", () -> chat.toString().contains("Clip saved ("), 10);
            Path clip;
            try (Stream<Path> files = Files.list(clips)) {
                clip = files.filter(p -> p.toString().endsWith(".avi")).findFirst().orElseThrow();
            }
            byte[] avi = Files.readAllBytes(clip);
            // RIFF size sits at 4, the form type at 8, and the avih chunk id at 24, so the avih
            // data starts at 32.
            assertEquals(List.of("RIFF", "AVI ", "avih"), List.of(new String(avi, 0, 4), new String(avi, 8, 4), new String(avi, 24, 4)));
            // 1_000_000 / 30 gives 33_333 microseconds per frame at offset 32; width and height
            // sit at 64 and 68 in the main AVI header.
            assertEquals(List.of(33_333, 640, 360), List.of(intLE(avi, 32), intLE(avi, 64), intLE(avi, 68)));
            // Total frames is the avih field at offset 48; idx1 holds 16 bytes per frame, so 10
            // frames make a 160-byte index.
            int frames = intLE(avi, 48);
            assertTrue(frames > 0 && intLE(avi, indexOf(avi, "idx1") + 4) == 16 * frames, "one index entry a frame");
            // The RIFF size excludes the 8-byte "RIFF" id and size field, so a 1000-byte file
            // stores 992.
            assertEquals(avi.length - 8, intLE(avi, 4), "the RIFF size");
            // The first chunk of the movie list is a JPEG of the clip's size (the stand-in framebuffer is blank).
            int chunk = indexOf(avi, "00dc");
            // A chunk is a 4-byte id, a 4-byte length and then the data, so the JPEG starts at
            // chunk + 8.
            BufferedImage first = ImageIO.read(new ByteArrayInputStream(avi, chunk + 8, intLE(avi, chunk + 4)));
            assertEquals(List.of(640, 360), List.of(first.getWidth(), first.getHeight()));
        } finally {
            // Removes every clip, even when an assertion failed, so a later run's findFirst cannot
            // pick up an old file; a missing folder yields an empty stream.
            try (Stream<Path> files = Files.exists(clips) ? Files.list(clips) : Stream.empty()) {
                files.forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void aLiveMembersFramesReachTheWatcherAndAreDecoded() throws Exception {
        RelayPeer.startRelay();
        RelayPeer kai = new RelayPeer("Kai");
        try {
            kai.joinParty();
            VoiceChat.startParty();
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true);
            // The peer's voice state arrives asynchronously; until polls until the party entry
            // exists.
            until(() -> NetworkSync.getPartyVoiceState(kai.id) != null);
            // Live with Kai watching: each frame MinecraftMixin passes on is read back, encoded as JPEG and sent to the viewers.
            ScreenStream.start();
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true, "watching", me);
            until(() -> ScreenStream.countViewers() == 1);
            until(() -> {
                // A frame is captured on every poll, because a frame may only be sent once the
                // watcher has been registered.
                ScreenStream.captureFrame(mc.method_1522());
                return kai.frames.stream().anyMatch(f -> f.get(0) == 2);
            });
            // [kind 2][sender][frame id 2][width 2][height 2][JPEG]
            ByteBuffer sent = kai.frames.stream().filter(f -> f.get(0) == 2).findFirst().orElseThrow();
            assertEquals(me, new UUID(sent.getLong(1), sent.getLong(9)));
            // The mask reads the shorts as unsigned, so a side above 32767 would not turn
            // negative.
            int w = sent.getShort(19) & 0xFFFF, h = sent.getShort(21) & 0xFFFF;
            // The JPEG follows the 23-byte header and runs to the buffer's limit.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(sent.array(), 23, sent.limit() - 23));
            assertEquals(List.of(w, h), List.of(image.getWidth(), image.getHeight()));
            ScreenStream.stop();

            // Kai goes live with that picture: the stream view decodes it into its texture.
            kai.send("voice", "to", List.of(me), "room", "party", "inVoice", true, "live", true);
            until(() -> NetworkSync.getPartyVoiceState(kai.id).live());
            mc.method_1507(new StreamScreen(null, kai.id));
            assertTrue(TestGame.tick(1).contains("Waiting for video ..."));
            // The reply is 18 header bytes (kind 2, a byte 1, two longs of the UUID) followed by
            // the original bytes from offset 17, that is frame id, width, height and JPEG; the
            // size is 18 + (limit - 17).
            ByteBuffer back = ByteBuffer.allocate(18 + sent.limit() - 17).put((byte) 2).put((byte) 1)
                    .putLong(me.getMostSignificantBits()).putLong(me.getLeastSignificantBits()).put(sent.array(), 17, sent.limit() - 17).flip();
            kai.ws.sendBinary(back, true).join();
            // Decoding runs off the test thread, so the texture width is polled rather than read
            // once.
            TestGame.until("the decoded frame", () -> ScreenStream.textureWidth == w, 10);
            assertEquals(h, ScreenStream.textureHeight);
            assertFalse(TestGame.tick(1).contains("Waiting for video ..."), class_332.frameStrings()::toString);
        } finally {
            // Teardown runs in reverse order of setup: the screen and stream target first, then
            // voice and the party, and the relay last, so the peers stop talking before their
            // server goes away.
            mc.method_1507(null);
            ScreenStream.clearTarget();
            VoiceChat.stop();
            NetworkSync.leaveParty();
            RelayPeer.stopRelay();
        }
    }

    @Test
    void theWebTitlePageGetsTheMouseAndStateAndItsMessagesBecomeCommands() throws Exception {
        // This property makes the title screen open its web page; the finally block closes that
        // page again.
        System.setProperty("rinku.present", "true");
        try {
            MainMenuScreen title = new MainMenuScreen();
            mc.method_1507(title);
            RinkuBrowser page = TestGame.page();
            assertTrue(page.getURL().endsWith("uselessclient/web/title/index.html"), page.getURL());
            // Physical pixels are twice the GUI size: 640x360 GUI at scale 2 reports 1280 720.
            assertEquals(List.of("fps 30", "resize 1280 720"), page.getEvents(), "the page in physical pixels (scale 2)");
            List<String> drawn = TestGame.tick(1);
            assertFalse(drawn.contains("Singleplayer"), "no buttons while the page shows");
            // The last script the title pushed is the state update, which carries the player's
            // name.
            String state = page.getScripts().get(page.getScripts().size() - 1);
            assertTrue(state.startsWith("window.useless && window.useless.update(") && state.contains("\"name\":\"Player\""), state);

            // The move at 10.4, 20 is reported as "move 20 40": doubled, and the fraction dropped.
            title.method_16014(10.4, 20);
            class_11909 left = new class_11909(100, 50, new class_11910(0, 0));
            title.method_25402(left, false);
            // The middle button produces no page event; the expected list has only one press and
            // one release.
            title.method_25402(new class_11909(100, 50, new class_11910(2, 0)), false); // middle: kept for the game
            title.method_25406(left);
            // The events list is sliced from index 2 to skip the fps and resize events from
            // opening.
            title.method_25401(100, 50, 0, -1);
            assertEquals(List.of("move 20 40", "press 200 100 0", "focus true", "release 200 100 0", "wheel 200 100 -1.0 0"),
                    page.getEvents().subList(2, page.getEvents().size()));

            // Only this page's "useless:" lines are commands.
            Rinku.getClient().fireConsoleMessage(new RinkuBrowser("about:blank", true), CefSettings.LogSeverity.LOGSEVERITY_INFO,
                    "useless:options", "index.html", 1);
            // A line from another browser with the prefix, and a line without the "useless:"
            // prefix, both change nothing, so the title stays open below.
            Rinku.getClient().fireConsoleMessage(page, CefSettings.LogSeverity.LOGSEVERITY_INFO, "options", "index.html", 1);
            TestGame.tick(1);
            assertInstanceOf(MainMenuScreen.class, mc.field_1755);
            // The page shows the state and sends its buttons' commands.
            TestGame.until("the state shown", () -> String.valueOf(page.text("#user")).startsWith("Player - offline"), 10);
            TestGame.click(page, "#useless");
            assertInstanceOf(ScreenFactory.class, mc.field_1755);
            // Reopening the title gives the second button a page to be clicked on.
            mc.method_1507(title);
            TestGame.click(page, "#options");
            assertInstanceOf(class_429.class, mc.field_1755);
            // A world closes the title page.
            TestGame.enterWorld();
            TestGame.tick(1);
            // Entering a world and ticking once leaves the page closed.
            assertTrue(page.isClosed());
        } finally {
            TitleAccelerator.close();
        }
    }

    /** A draw context that keeps its fills (colour per fill) and drawn items. */
    static class Recorder extends class_332 {
        final List<Integer> fills = new ArrayList<>();
        final List<class_1799> items = new ArrayList<>();

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            fills.add(color);
        }

        @Override
        public void method_51427(class_1799 stack, int x, int y) {
            // Keeps the stack so a test can check which item was drawn under the crosshair.
            items.add(stack);
        }
    }

    /** An armor piece of that item id whose armor modifier gives {@code points}. */
    static class_1799 armor(String id, int points) {
        // A bare item whose registry key is built from id, so the armor bar can tell the material
        // from the item id.
        class_1792 item = new class_1792(new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60656(id))));
        return new class_1799(item) {
            @Override
            public void method_57354(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
                // Every slot asked reports the same armor modifier, whatever slot is passed in.
                consumer.accept(class_5134.field_23724, new class_1322(class_2960.method_60656("armor"), points, class_1322.class_1323.field_6328));
            }
        };
    }

    @Test
    void armorBarTintsThePointsByMaterialAndShowsArmorOverTwentyAndToughness() {
        TestGame.enterWorld();
        TestGame.Player player = new TestGame.Player() {
            @Override
            public int method_6096() {
                // 24 armor points exceed the 20 the bar holds, which leaves 4 to show as "+4".
                return 24;
            }
        };
        // The player is swapped in directly so the overridden armor value is the one that gets
        // read.
        mc.field_1724 = player;
        // Slot 38 takes the chestplate and slot 36 the boots; together they give 8 diamond points
        // and 2 iron points.
        player.method_31548().method_5447(38, armor("diamond_chestplate", 8));
        player.method_31548().method_5447(36, armor("iron_boots", 2));
        // Sets the toughness attribute's base to 3, which appears after the §b colour code in "+4
        // §b3".
        player.method_5996(class_5134.field_23725).method_6192(3);
        ArmorBar bar = TestGame.use(ArmorBar.class);
        // What GuiHealthMixin draws above the armor row.
        class_332.beginFrame();
        Recorder recorder = new Recorder();
        bar.renderArmorBar(recorder, player, 10, 20);
        // Eight fills, one per diamond point, in the diamond colour at 0.75 alpha; the 2 iron
        // points add none.
        assertEquals(Collections.nCopies(8, DrawUtil.withAlpha(bar.diamondColor.getColor(), 0.75f)), recorder.fills, "diamond points tinted, iron ones not");
        assertEquals(List.of("+4 §b3"), class_332.frameStrings());
        TestGame.set(bar, "material_color", false);
        Recorder plain = new Recorder();
        // With material_color off, no point is tinted, so nothing is filled.
        bar.renderArmorBar(plain, player, 10, 20);
        assertTrue(plain.fills.isEmpty());
    }

    static byte[] wav(short... samples) throws Exception {
        // The PCM buffer is little-endian to match the format below: 44.1 kHz, 16-bit, mono,
        // signed, not big-endian.
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) pcm.putShort(s);
        AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The stream length is counted in frames, which here is one sample per frame.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, samples.length), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    @Test
    void combatSoundsPlayTheVanillaSoundOrTheImportedClip() throws Exception {
        TestGame.enterWorld();
        List<class_3414> sounds = new ArrayList<>();
        mc.field_1724 = new TestGame.Player() {
            @Override
            public void method_5783(class_3414 sound, float volume, float pitch) {
                // Sounds are recorded instead of played, so the test can count the vanilla sounds.
                sounds.add(sound);
            }
        };
        class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), "Foe"));
        mc.field_1687.method_8649(foe);
        TestGame.on(CombatSoundsModule.class);
        Path dir = CombatSounds.SOUNDS_DIR;
        try {
            // What the attack and entity status packets pass on: a hit (sound None) and the kill (Level Up).
            CombatTracker.onAttack(foe);
            CombatTracker.onEntityStatus(foe, (byte) 3);
            // The hit plays nothing and the kill plays field_14709, so exactly one sound is
            // recorded.
            assertEquals(List.of(class_3417.field_14709), sounds);
            // An imported kill clip replaces it; the module picks it up on its reload every 20 ticks.
            Files.createDirectories(dir);
            Files.write(dir.resolve("boom.wav"), wav(new short[800]));
            Files.writeString(dir.resolve("sounds.json"), "{\"events\":{\"kill\":{\"on\":true,\"file\":\"boom.wav\",\"volume\":50}}}");
            // The import is only read on the module's periodic reload, so the test polls hasEvent.
            TestGame.until("the imported clip", () -> CombatSounds.hasEvent("kill"), 10);
            int played = standin.audio.StandInMixerProvider.played().length;
            CombatTracker.onAttack(foe);
            CombatTracker.onEntityStatus(foe, (byte) 3);
            // Still one recorded sound: the second kill went to the clip and not to vanilla.
            assertEquals(1, sounds.size(), "no vanilla sound beside the clip");
            // The clip's 800 two-byte samples come to 1600, the growth the test waits for.
            TestGame.until("the clip played", () -> standin.audio.StandInMixerProvider.played().length >= played + 1600, 10);
        } finally {
            try (Stream<Path> files = Files.exists(dir) ? Files.list(dir) : Stream.empty()) {
                files.forEach(p -> p.toFile().delete());
            }
            Files.deleteIfExists(dir);
            // Once the files are gone, a reload drops the clip, and the test waits for the count
            // to reach 0 so later tests start with no imports.
            CombatSounds.reload();
            TestGame.until("the clips dropped", () -> CombatSounds.count() == 0, 10);
        }
    }

    @Test
    void crosshairAddonsMarkHitsAndShowTheElytra() {
        TestGame.enterWorld();
        // Both other crosshair modules are turned off, so the recorders only see what
        // CrosshairAddons draws.
        TestGame.use(CustomCrosshair.class).setEnabled(false);
        TestGame.use(AttackIndicatorModule.class).setEnabled(false);
        CrosshairAddons addons = TestGame.on(CrosshairAddons.class);
        class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), "Foe"));
        mc.field_1687.method_8649(foe);
        // Puts an elytra into slot 38, the chest slot, for the under-crosshair item.
        mc.field_1724.method_31548().method_5447(38, new class_1799(class_1802.field_8833));
        // The crosshair element HudOverlays puts in place of the vanilla one; markers are 3 dots at each corner.
        Recorder melee = new Recorder();
        CombatTracker.onAttack(foe);
        HudOverlays.renderCrosshair(melee, mc.method_61966(), (g, t) -> {});
        assertTrue(melee.fills.isEmpty(), "melee markers are off by default");
        assertEquals(class_1802.field_8833, melee.items.get(0).method_7909(), "the elytra under the crosshair");
        CombatTracker.onArrowHit();
        Recorder arrow = new Recorder();
        HudOverlays.renderCrosshair(arrow, mc.method_61966(), (g, t) -> {});
        // 4 corners times 3 dots give 12 fills; each is white with an alpha above 100.
        assertEquals(12, arrow.fills.size());
        assertTrue(arrow.fills.stream().allMatch(c -> (c & 0xFFFFFF) == 0xFFFFFF && c >>> 24 > 100), arrow.fills::toString);
        // With "hit" on, an attack followed by a crit draws the same 12 dots in 0xFF4545.
        TestGame.set(addons, "hit", true);
        CombatTracker.onAttack(foe);
        CombatTracker.onCrit(foe, 4);
        Recorder crit = new Recorder();
        HudOverlays.renderCrosshair(crit, mc.method_61966(), (g, t) -> {});
        assertTrue(crit.fills.size() == 12 && crit.fills.stream().allMatch(c -> (c & 0xFFFFFF) == 0xFF4545), crit.fills::toString);
    }
}
