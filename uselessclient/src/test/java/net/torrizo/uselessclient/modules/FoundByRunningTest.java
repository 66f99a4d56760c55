/*
 * Runs client features against a live relay to check behavior that only showed when jobs ran from
 * a cold start. All tests share one client from TestGame and one relay, started once before the
 * class and stopped once after it. Each test either changes a global (the language option, a
 * report file, the active call) or has a RelayPeer send messages addressed to me. It then polls
 * with until, or advances the game with TestGame.tick, until NetworkSync or AntiCheat show the
 * change. Globals changed here are put back in finally blocks, so later tests start in English
 * with no report file.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.modules.RelayPeer.me;
import static net.torrizo.uselessclient.modules.RelayPeer.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.torrizo.uselessclient.TestGame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Joins and slips found by running the jobs from the start: German names, anti-cheat penalties, call timeout, unread count. */
@ExtendWith(TestGame.Restore.class)
class FoundByRunningTest {
    /**
     * Shared by every test; it is set once in start and never replaced.
     */
    static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        mc = TestGame.client();
        // The relay must be up before any test, since both RelayPeer actors and the anti-cheat
        // warning travel through it.
        RelayPeer.startRelay();
    }

    @AfterAll
    static void stop() throws Exception {
        RelayPeer.stopRelay();
    }

    @Test
    void aGermanGameShowsEveryModuleInGerman() throws Exception {
        JsonObject german;
        // The file is read straight from the resource, so module keys are checked against the file
        // itself rather than against what TranslationManager loaded.
        try (var in = TranslationManager.class.getResourceAsStream("/assets/uselessclient/i18n/de_de.json")) {
            german = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // This is an Austrian German code, not de_de, so the asserts only pass if that locale is
        // served from the de_de file. One tick lets the change reach module names and setting
        // labels.
        mc.field_1690.field_1883 = "de_at";
        TestGame.tick(1);
        try {
            WaypointsModule waypoints = ModuleManager.getModule(WaypointsModule.class);
            assertEquals("Wegpunkte", waypoints.displayName);
            assertEquals("Zeigt Wegpunkte auf einer Karte", waypoints.description);
            // Settings are found by initialLabel, which stays English, while label holds the
            // translated text.
            assertEquals("Textfarbe", ModuleManager.getModuleById("fps").getSettings().stream()
                    .filter(s -> s.initialLabel.equals("Text Color")).findFirst().orElseThrow().label);
            // Every module of the mod (other tests register probes of their own).
            for (Module module : ModuleManager.getModules()) {
                // Only classes loaded from the same code source as Module belong to the mod;
                // without this, probe modules would fail the key check.
                if (module.getClass().getProtectionDomain().getCodeSource() != Module.class.getProtectionDomain().getCodeSource()) continue;
                assertTrue(german.has("mod." + module.moduleId + ".name") && german.has("mod." + module.moduleId + ".desc"), module.moduleId);
            }
        } finally {
            // Resetting inside finally keeps a failed assert from leaving later tests in German;
            // the check after it proves the names switch back.
            mc.field_1690.field_1883 = "en_us";
            TestGame.tick(1);
        }
        assertEquals("Waypoints", ModuleManager.getModule(WaypointsModule.class).displayName);
    }

    @Test
    void theScanIsReportedOnConnectingAndTheRelaysWarningArrives() throws Exception {
        // A cheat the launcher reported, found by a new scan; a relay that has not judged this launch yet.
        Path report = FabricLoader.getInstance().getGameDir().resolve("mods/.useless-anticheat.json");
        Files.createDirectories(report.getParent());
        // The current time makes the report recent, and its one blocked entry marked sure should
        // appear as a cheat violation under its modId.
        Files.writeString(report, "{\"time\":" + System.currentTimeMillis()
                + ",\"blocked\":[{\"file\":\"aimbot.jar\",\"modId\":\"aimbot\",\"sure\":true}]}");
        try (TestGame.Chat chat = new TestGame.Chat()) {
            AntiCheat.startScan();
            until(() -> AntiCheat.allViolations().stream().anyMatch(v -> v.id().equals("aimbot")));
            // Seen by the player, so the lock doesn't keep the shared game off the network.
            AntiCheat.acknowledge();
            // Restarting the relay forces a fresh connection, and the scan is reported on
            // connecting, so the warning can only arrive after this.
            RelayPeer.stopRelay();
            RelayPeer.startRelay();
            until(() -> AntiCheat.getBanState() != null && AntiCheat.getBanState().type().equals("warning"));
            AntiCheat.BanState warned = AntiCheat.getBanState();
            // The warning names the first violation flagged as a cheat and allows four strikes.
            assertEquals(AntiCheat.allViolations().stream().filter(AntiCheat.Violation::cheat).findFirst().orElseThrow().name(), warned.modName());
            assertEquals(4, warned.maxStrikes());
            // The chat line combines the mod name and the strike count; with 4 as the maximum, the
            // first warning reads Strike 1/4.
            until(() -> chat.toString().contains(warned.modName() + " - this mod counts as a cheat. Warning! Next time: Strike 1/4"));
        } finally {
            // Deleted even on failure, because the file sits in the shared game directory that
            // later scans read.
            Files.delete(report);
        }
    }

    @Test
    void aCallThatTimesOutIsDeclined() {
        RelayPeer jo = new RelayPeer("Jo");
        // Zero other participants; c-jo is the id the decline must echo back.
        jo.send("call_invite", "to", me, "call", "c-jo", "others", 0);
        until(() -> NetworkSync.activeCall != null);
        NetworkSync.CallState ring = NetworkSync.activeCall;
        // Rung 46 s ago: past the card's 45 s.
        NetworkSync.activeCall = new NetworkSync.CallState(ring.callId(), ring.callerId(), ring.callerName(), ring.otherCount(), ring.startedAt() - 46_000);
        // One tick runs the timeout check, which clears activeCall and sends call_decline carrying
        // the same call id.
        TestGame.tick(1);
        assertNull(NetworkSync.activeCall);
        assertEquals("c-jo", jo.await("call_decline").get("call").getAsString());
    }

    @Test
    void aMessageInTheOpenConversationIsRead() {
        RelayPeer ida = new RelayPeer("Ida");
        ida.send("dm", "to", me, "text", "first");
        // Waiting for the DM before opening the screen ensures the conversation row exists.
        until(() -> NetworkSync.directMessages.containsKey(ida.id));
        mc.method_1507(new FriendsScreen(null));
        TestGame.tick(1);
        // With no party and no call the conversation list starts with the direct messages, a row of 32 each.
        AreaJobsTest.friendsClick(60, 60 + 32 * new ArrayList<>(NetworkSync.directMessages.keySet()).indexOf(ida.id));
        // The click lands on Ida's row: if her key is third, indexOf gives 2 and y is 60 + 64 =
        // 124. Reading must remove her entry rather than set it to zero.
        assertNull(NetworkSync.unreadCounts.get(ida.id), "selecting the conversation reads it");
        ida.send("dm", "to", me, "text", "second");
        until(() -> NetworkSync.directMessages.get(ida.id).size() == 2);
        // The extra tick gives the open conversation a chance to mark the second message read, so
        // no unread count reappears.
        TestGame.tick(1);
        assertNull(NetworkSync.unreadCounts.get(ida.id));
    }
}
