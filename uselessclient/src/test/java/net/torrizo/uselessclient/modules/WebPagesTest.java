/*
 * Runs the web menu pages in the browser and checks that clicks, typed values and page messages
 * change the game: module settings, the saved config, waypoints, friends and world invites.
 * Screens are opened through open, which passes them to mc.method_1507 and returns the page that
 * TestGame.shownPage reports. The @BeforeEach hook sets rinku.present before every test. Tests
 * that start the relay or enter a world undo it in finally blocks.
 */
package net.torrizo.uselessclient.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.keksuccino.rinku.RinkuBrowser;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.torrizo.uselessclient.TestGame;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The web menu's bundle (assets/uselessclient/html/ui) run by the stand-in browser: clicks in the page reach the game's jobs. */
@ExtendWith(TestGame.Restore.class)
class WebPagesTest {
    /**
     * Fetched when the class loads, before any hook runs.
     */
    static class_310 mc = TestGame.client();

    @BeforeEach
    void rinku() {
        System.setProperty("rinku.present", "true");
    }

    /**
     * The screen must be shown before shownPage is asked for its page.
     */
    static RinkuBrowser open(net.minecraft.class_437 screen) {
        mc.method_1507(screen);
        return TestGame.shownPage();
    }

    @Test
    void theMenuKeysModsTabTogglesSetsCapturesAKeyAndSaves() throws Exception {
        FpsModule fps = TestGame.use(FpsModule.class);
        Zoom zoom = TestGame.use(Zoom.class);
        // The current state is recorded because the toggle flips it, and the saved value must be
        // its opposite.
        boolean on = fps.isEnabled();
        TestGame.press(344);
        RinkuBrowser page = TestGame.shownPage();
        TestGame.click(page, "#mod-fps .toggle");
        TestGame.type(page, "#mod-zoom [data-setting=factor] input", "6");
        TestGame.type(page, "#mod-zoom [data-setting=mode] select", "Toggle");
        TestGame.click(page, "#mod-zoom [data-setting=key] button");
        // The key is sent only once the button shows the capture prompt, so it cannot arrive
        // before capture starts.
        TestGame.until("the capture shown", () -> "Press a key...".equals(page.text("#mod-zoom [data-setting=key] button")), 10);
        // Key code 72 must end up saved as the zoom key.
        mc.field_1755.method_25404(new class_11908(72, 0, 0));
        TestGame.click(page, "#close");
        // The config file is read only after closing, and by then mc.field_1755 must not be a
        // ScreenFactory.
        assertFalse(mc.field_1755 instanceof ScreenFactory);
        JsonObject saved = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("uselessclient.json")))
                .getAsJsonObject().getAsJsonObject("mods");
        assertEquals(!on, saved.getAsJsonObject("fps").get("enabled").getAsBoolean());
        JsonObject settings = saved.getAsJsonObject("zoom").getAsJsonObject("settings");
        assertEquals(6.0, settings.get("factor").getAsDouble());
        assertEquals("Toggle", settings.get("mode").getAsString());
        assertEquals(72, settings.get("key").getAsInt());
    }

    @Test
    void anEmptyNumberFieldSendsNothing() {
        Zoom zoom = TestGame.use(Zoom.class);
        double factor = zoom.factor.getValue();
        RinkuBrowser page = open(ScreenFactory.modsScreen(null));
        try {
            // Clearing the field must leave factor at its earlier value.
            TestGame.type(page, "#mod-zoom [data-setting=factor] input", "");
            assertEquals(factor, zoom.factor.getValue());
        } finally {
            mc.method_1507(null);
        }
    }

    @Test
    void inviteIsOfferedOnTheOpenWorldTabOnlyOnceTheWorldHasAnAddress() throws Exception {
        TestGame.enterWorld();
        RelayPeer.startRelay();
        try {
            RelayPeer kai = new RelayPeer("Kai");
            kai.befriend();
            RinkuBrowser page = open(ScreenFactory.openWorldScreen(null));
            TestGame.until("Kai listed", () -> page.text("#body-openworld .friend[data-name=Kai]") != null, 10);
            // While the world has no public address, Kai's row shows no invite button.
            assertNull(page.text("#body-openworld .friend[data-name=Kai] .invite"));
            TestGame.click(page, "#world-open");
            // ChatComponentMixin hands the tunnel's chat line over.
            WorldPublisher.capturePublicAddress("[e4mc] Local game hosted on domain gentle-fox.eu.e4mc.link, enjoy");
            TestGame.click(page, "#body-openworld .friend[data-name=Kai] .invite");
            // The peer must receive the address taken from the chat line.
            assertEquals("gentle-fox.eu.e4mc.link", kai.await("world_invite").get("address").getAsString());
        } finally {
            // Clearing the address and stopping the relay in finally keeps later tests from seeing
            // this world or peer.
            WorldPublisher.clearPublicAddress();
            mc.method_1507(null);
            RelayPeer.stopRelay();
        }
    }

    @Test
    void aWaypointIsAddedAndRenamedOnTheWaypointsTab() {
        TestGame.enterWorld();
        WaypointsModule module = TestGame.use(WaypointsModule.class);
        // The count before adding gives the index the new waypoint takes.
        int before = module.getCurrentWaypoints().size();
        try {
            RinkuBrowser page = open(ScreenFactory.modsScreen(null));
            TestGame.click(page, "#tab-waypoints");
            TestGame.click(page, "#waypoint-add");
            assertEquals(before + 1, module.getCurrentWaypoints().size());
            TestGame.until("the new waypoint", () -> page.text(".waypoint:last-child") != null, 10);
            TestGame.type(page, ".waypoint:last-child input", "Home");
            TestGame.click(page, ".waypoint:last-child .rename");
            assertEquals("Home", module.getCurrentWaypoints().get(before).name());
        } finally {
            // Removes the renamed waypoint and any left with a default name, whether or not the
            // test got that far.
            module.waypoints.removeIf(w -> w.name().equals("Home") || w.name().startsWith("Waypoint "));
        }
    }

    @Test
    void aFriendRemovedOnTheFriendsTabIsGoneOnBothSides() throws Exception {
        RelayPeer.startRelay();
        try {
            RelayPeer kai = new RelayPeer("Kai");
            kai.befriend();
            RinkuBrowser page = open(ScreenFactory.friendsScreen(null));
            TestGame.click(page, "#body-friends .friend[data-name=Kai] .remove");
            // The peer must receive friend_remove, the local friend entry must be gone, and the
            // page row must disappear.
            kai.await("friend_remove");
            assertNull(RelayPeer.friend(kai.id));
            TestGame.until("the row gone", () -> page.text("#body-friends .friend[data-name=Kai]") == null, 10);
        } finally {
            mc.method_1507(null);
            RelayPeer.stopRelay();
        }
    }
}
