/*
 * Runs the client's framework inside the one test game that TestGame.client() starts and checks
 * module registration, saving and reloading settings, profiles and their share codes, per-server
 * rules, the menu, HUD editor and friends keys, the HUD and tick passes, the anti-cheat ban path,
 * and a full start in a second JVM. Every test shares that client, its module instances and the
 * real settings file in the loader's config directory. So each test records what it changes, puts
 * it back in a finally block and usually ends with Settings.save(), so the next test reads the
 * file and module state it expects. The last test builds its own class path, adds the
 * sessionkeeper mod found on disk, and reads the child process's output and game directory.
 */
package net.torrizo.uselessclient;

import static net.torrizo.uselessclient.TestGame.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1132;
import net.minecraft.class_1802;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.torrizo.uselessclient.modules.AntiCheat;
import net.torrizo.uselessclient.modules.ArrowCounterHud;
import net.torrizo.uselessclient.modules.AutoPerspectiveModule;
import net.torrizo.uselessclient.modules.BiomeHud;
import net.torrizo.uselessclient.modules.Category;
import net.torrizo.uselessclient.modules.ChunkInfoHud;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.CombatSoundsModule;
import net.torrizo.uselessclient.modules.ConfigLoader;
import net.torrizo.uselessclient.modules.CoordinatesHud;
import net.torrizo.uselessclient.modules.CpsHud;
import net.torrizo.uselessclient.modules.DamageIndicatorHud;
import net.torrizo.uselessclient.modules.DayCounterHud;
import net.torrizo.uselessclient.modules.DeathInfoHud;
import net.torrizo.uselessclient.modules.DirectionHud;
import net.torrizo.uselessclient.modules.DiscordCallHud;
import net.torrizo.uselessclient.modules.ElytraHud;
import net.torrizo.uselessclient.modules.FpsModule;
import net.torrizo.uselessclient.modules.FriendsScreen;
import net.torrizo.uselessclient.modules.HealthBarHud;
import net.torrizo.uselessclient.modules.HudEditorScreen;
import net.torrizo.uselessclient.modules.HudModule;
import net.torrizo.uselessclient.modules.KeybindSearchScreen;
import net.torrizo.uselessclient.modules.ModMenuScreen;
import net.torrizo.uselessclient.modules.Module;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.ProfileManager;
import net.torrizo.uselessclient.modules.ScreenFactory;
import net.torrizo.uselessclient.modules.Settings;
import net.torrizo.uselessclient.modules.ThirdPersonHud;
import net.torrizo.uselessclient.modules.TpsModule;
import net.torrizo.uselessclient.modules.WailaModule;
import net.torrizo.uselessclient.modules.WarningsModule;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The framework and the start: registration, settings, profiles, server rules, keys, HUD and tick passes, debug hooks. */
@ExtendWith(TestGame.Restore.class)
class FrameworkTest {
    /**
     * Set once in start() and shared by every test; the client is never replaced, only its fields
     * are changed and put back.
     */
    static class_310 mc;
    static Path config;

    @BeforeAll
    static void start() {
        mc = TestGame.client();
        // The same file that Settings.save, Settings.load and the stop hook write, so saved() can
        // check what really reached the disk.
        config = FabricLoader.getInstance().getConfigDir().resolve("uselessclient.json");
    }

    static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Reads the file fresh each time, so it shows only what was saved, not in-memory state; a
     * module missing from "mods" gives null, and a file with no "mods" object makes the second
     * lookup throw NullPointerException.
     */
    static JsonObject saved(String moduleId) throws Exception {
        return json(config).getAsJsonObject("mods").getAsJsonObject(moduleId);
    }

    @Test
    void everyModuleIsRegisteredOnceUnderItsOwnId() {
        // Keeps registration order, so a repeat shows up in the filter below.
        List<String> ids = ModuleManager.getModules().stream().map(m -> m.moduleId).toList();
        Set<String> seen = new HashSet<>();
        // Set.add returns false for an id already seen, so only the second and later copies pass
        // the filter: ids [fps, zoom, fps] give [fps]. Comparing against an empty list prints
        // those repeats if the check fails.
        assertEquals(List.of(), ids.stream().filter(id -> !seen.add(id)).toList(), "ids registered twice");
        for (Class<? extends Module> hud : List.of(CpsHud.class, CoordinatesHud.class, DirectionHud.class, ChunkInfoHud.class,
                DamageIndicatorHud.class, BiomeHud.class, DeathInfoHud.class, DiscordCallHud.class, ThirdPersonHud.class,
                ArrowCounterHud.class, HealthBarHud.class, DayCounterHud.class, ElytraHud.class)) {
            assertTrue(ModuleManager.getHudModules().contains(ModuleManager.getModule(hud)), hud.getSimpleName());
        }
        // These modules have no HUD, so they are checked through both lookups: found by class, and
        // the same instance found again by its own moduleId.
        for (Class<? extends Module> type : List.of(AutoPerspectiveModule.class, CombatSoundsModule.class, TpsModule.class,
                WailaModule.class, WarningsModule.class)) {
            Module module = ModuleManager.getModule(type);
            assertNotNull(module, type.getSimpleName());
            assertEquals(module, ModuleManager.getModuleById(module.moduleId));
        }
    }

    @Test
    void settingsAreSavedOnStopLoadedAgainAndADamagedFileFallsBackToABackup() throws Exception {
        FpsModule fps = ModuleManager.getModule(FpsModule.class);
        boolean on = fps.isEnabled();
        double x = fps.relativeX;
        // Neither backup exists in normal runs; they are created below and removed in the finally
        // block.
        Path bak1 = config.resolveSibling("uselessclient.json.bak1"), bak2 = config.resolveSibling("uselessclient.json.bak2");
        try {
            fps.setEnabled(!on);
            fps.scaleSetting.setValue(1.5);
            fps.relativeX = 0.3;
            // Written by CLIENT_STOPPING, as the host fires it when the game exits.
            KnotClient.stop(mc);
            // A good file from a real save, reused below as the readable older backup.
            String written = Files.readString(config);
            // The in-memory values go back to their starting state before the load, so the asserts
            // can only pass if Settings.load really read the changed values from disk.
            fps.setEnabled(on);
            fps.resetSettings();
            fps.relativeX = x;
            Settings.load();
            assertEquals(!on, fps.isEnabled());
            assertEquals(1.5, fps.scaleSetting.getValue(), 1e-9);
            assertEquals(0.3, fps.relativeX, 1e-9);

            // Damaged file and damaged newest backup: the next readable backup wins, the damaged file is kept aside.
            Files.writeString(bak2, written);
            // Cut-off JSON, so the load has to skip this backup and go on to bak2.
            Files.writeString(bak1, "{\"mods\":");
            Files.writeString(config, "not json");
            fps.setEnabled(on);
            fps.resetSettings();
            Settings.load();
            assertEquals(!on, fps.isEnabled());
            assertEquals(1.5, fps.scaleSetting.getValue(), 1e-9);
            // Exactly one broken- copy must exist, holding the damaged text as it was; it is
            // deleted, so a later run again finds exactly one.
            try (Stream<Path> files = Files.list(config.getParent())) {
                List<Path> broken = files.filter(p -> p.getFileName().toString().startsWith("uselessclient.json.broken-")).toList();
                assertEquals(1, broken.size());
                assertEquals("not json", Files.readString(broken.get(0)));
                for (Path p : broken) Files.delete(p);
            }
        } finally {
            // deleteIfExists, because an assertion can fail before either backup is written; the
            // save at the end writes the restored state over the test's files.
            Files.deleteIfExists(bak1);
            Files.deleteIfExists(bak2);
            fps.setEnabled(on);
            fps.resetSettings();
            fps.relativeX = x;
            Settings.save();
        }
    }

    @Test
    void profilesCopySwitchRenameDeleteAndTravelAsUseless1Codes() {
        String start = ProfileManager.getCurrentProfile();
        FpsModule fps = ModuleManager.getModule(FpsModule.class);
        ClientSettings settings = ModuleManager.getModule(ClientSettings.class);
        boolean on = fps.isEnabled();
        // With true the new profile starts as a copy of the current state and becomes the current
        // profile, so fps keeps its value until it is changed.
        String copy = ProfileManager.createProfile("Framework Copy", true);
        String renamed = null;
        try {
            assertEquals(copy, ProfileManager.getCurrentProfile());
            assertEquals(on, fps.isEnabled());
            fps.setEnabled(!on);
            settings.hudSnapping.setValue(false);
            // loadProfile returns true when it switches. Switching back must undo the fps change
            // in the copy, while the hudSnapping change stays, as the next check shows.
            assertTrue(ProfileManager.loadProfile(start));
            assertEquals(on, fps.isEnabled());
            // The client settings are not part of profiles.
            assertFalse(settings.hudSnapping.getValue());
            assertTrue(ProfileManager.loadProfile(copy));
            assertEquals(!on, fps.isEnabled());

            String code = ProfileManager.encodeProfile("Shared", ProfileManager.getProfileData(copy));
            assertTrue(code.startsWith("USELESS1:"));
            JsonObject shared = ProfileManager.decodeProfile(code);
            assertEquals("Shared", shared.get("name").getAsString());
            // The encoded profile carries no entry for the client settings module, matching the
            // rule that they are not part of profiles.
            assertFalse(shared.getAsJsonObject("mods").has(settings.moduleId));
            // Three codes that decoding must refuse with null: a code cut in half, a code whose
            // data has no mods, and a code with another prefix.
            assertNull(ProfileManager.decodeProfile(code.substring(0, code.length() / 2)));
            assertNull(ProfileManager.decodeProfile(ProfileManager.encodeProfile("Empty", new JsonObject())));
            assertNull(ProfileManager.decodeProfile(code.replace("USELESS1:", "USELESS2:")));

            ProfileManager.loadProfile(start);
            // An imported profile becomes current at once and brings the copy's fps state with it.
            String imported = ProfileManager.createProfileFrom("Shared", shared);
            assertEquals(imported, ProfileManager.getCurrentProfile());
            assertEquals(!on, fps.isEnabled());
            // The slash and the exclamation mark are dropped, so "Shared/Renamed!" becomes
            // "SharedRenamed"; a renamed current profile stays current under its new name.
            renamed = ProfileManager.renameProfile(imported, "Shared/Renamed!");
            assertEquals("SharedRenamed", renamed);
            assertEquals(renamed, ProfileManager.getCurrentProfile());
            assertTrue(ProfileManager.listProfiles().contains(renamed) && !ProfileManager.listProfiles().contains(imported));
        } finally {
            // Switches back to the starting profile before the two test profiles are deleted, so
            // the profile left in use is the one the test found.
            ProfileManager.loadProfile(start);
            ProfileManager.deleteProfile(copy);
            if (renamed != null) ProfileManager.deleteProfile(renamed);
            settings.hudSnapping.setValue(true);
            Settings.save();
        }
        // Checked after the finally block, to show the cleanup itself put fps back and removed
        // both profiles; contains(null) just gives false when the rename never happened.
        assertEquals(on, fps.isEnabled());
        assertFalse(ProfileManager.listProfiles().contains(copy) || ProfileManager.listProfiles().contains(renamed));
    }

    static void join(String address) {
        // The server entry is named "Test" and only the address varies.
        mc.currentServerEntry = new class_642("Test", address, null);
        // Fires the join event as a real connection would, with a PacketSender that overrides
        // nothing; the one tick afterwards comes before the caller checks the hidden ids.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.networkHandler, new PacketSender() {}, mc);
        TestGame.tick(1);
    }

    @Test
    void serverRulesHideTheirModulesOnJoinAndDisconnectBringsThemBack() throws Exception {
        // Lookups ignore case and surrounding spaces and map aliases: " FreeLook" gives the
        // perspective module, "FPS" gives fps.
        assertEquals(List.of("perspective"), List.copyOf(ConfigLoader.moduleIdsFor(" FreeLook")));
        assertEquals(List.of("fps"), List.copyOf(ConfigLoader.moduleIdsFor("FPS")));
        Path rules = FabricLoader.getInstance().getConfigDir().resolve("uselessclient-server-rules.json");
        // The rule key is written in mixed case with a port and still matches the lower-case
        // subdomain "play.test.example:25565" joined below. The other.example rule must not hide
        // anything on this server.
        Files.writeString(rules, "{\"servers\":{\"Test.Example:25565\":[\"freelook\",\"fps\"],\"other.example\":[\"zoom\"]}}");
        FpsModule fps = ModuleManager.getModule(FpsModule.class);
        boolean on = fps.isEnabled();
        fps.setEnabled(true);
        TestGame.enterWorld();
        class_1132 integrated = mc.server;
        // Without an integrated server the join counts as a remote one; the old value is kept so
        // it can be put back for the last join.
        mc.server = null;
        try (TestGame.Chat chat = new TestGame.Chat()) {
            join("play.test.example:25565");
            assertEquals(Set.of("perspective", "fps"), Set.copyOf(Module.hiddenIds));
            // A hidden module stays enabled but stops being active, so its saved on/off choice
            // survives the server's rules.
            assertTrue(fps.isEnabled() && !fps.isActive());
            // The refused modules are named by display name after the section-sign formatting
            // code.
            assertTrue(chat.toString().contains("This server's rules do not allow: \u00a7eFPS"), chat::toString);
            // Disconnect empties the hidden ids, and fps, still enabled, is active again.
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.networkHandler, mc);
            TestGame.tick(1);
            assertTrue(Module.hiddenIds.isEmpty() && fps.isActive());
            // A host that only ends like a rule, and the integrated server, get no rules.
            join("xtest.example");
            assertTrue(Module.hiddenIds.isEmpty());
            mc.server = integrated;
            join("test.example");
            assertTrue(Module.hiddenIds.isEmpty());
        } finally {
            // Clears the hidden ids even when an assertion failed before the disconnect, so later
            // tests do not start with hidden modules.
            Module.setIds(Module.hiddenIds, List.of());
            Files.deleteIfExists(rules);
            fps.setEnabled(on);
        }
    }

    @Test
    void menuHudAndFriendsKeysOpenTheirScreensAndTheMenuKeyLeavesSaving() throws Exception {
        FpsModule fps = ModuleManager.getModule(FpsModule.class);
        boolean on = fps.isEnabled();
        double x = fps.relativeX, y = fps.relativeY;
        TestGame.enterWorld();
        try {
            press(344); // RIGHT_SHIFT
            assertInstanceOf(ModMenuScreen.class, mc.field_1755);
            fps.setEnabled(!on);
            // The same key closes the menu; the key event is reported as handled, no screen is
            // left open, and the toggle made while the menu was open is already in the file.
            assertTrue(mc.field_1755.method_25404(new class_11908(344, 0, 0)));
            assertNull(mc.field_1755);
            assertEquals(!on, saved("fps").get("enabled").getAsBoolean());

            fps.setEnabled(true);
            // These fractions put the module's top-left corner at (160, 270), the point that the
            // scroll and click below aim just inside and beside.
            fps.relativeX = 0.25;
            fps.relativeY = 0.75;
            press(346); // RIGHT_ALT
            HudEditorScreen editor = assertInstanceOf(HudEditorScreen.class, mc.field_1755);
            // Scrolling over a module scales it by 0.05 a step.
            assertTrue(editor.method_25401(162, 272, 0, 2));
            assertEquals(1.1, fps.scaleSetting.getValue(), 1e-6);
            // The right corner dot switches the module off.
            TestGame.click(160 + Math.round(fps.width * 1.1f), 270);
            assertFalse(fps.isEnabled());
            // The menu key in the editor goes back to the mod menu and writes the scale and the
            // switched-off state, as the file shows next.
            editor.method_25404(new class_11908(344, 0, 0));
            assertInstanceOf(ModMenuScreen.class, mc.field_1755);
            assertEquals(1.1, saved("fps").getAsJsonObject("settings").get("scale").getAsDouble(), 1e-6);
            assertFalse(saved("fps").get("enabled").getAsBoolean());
            mc.method_1507(null);

            // The friends key is read from the client settings instead of being a fixed key code,
            // so a rebound key still opens the screen.
            press(ModuleManager.getModule(ClientSettings.class).friendsKey.getValue());
            assertInstanceOf(FriendsScreen.class, mc.field_1755);
            mc.method_1507(null);
            // With Rinku installed the menu key opens the web menu.
            System.setProperty("rinku.present", "true");
            press(344);
            assertInstanceOf(ScreenFactory.class, mc.field_1755);
        } finally {
            // Cleared in finally, so later tests get the normal mod menu again.
            System.clearProperty("rinku.present");
            mc.method_1507(null);
            fps.setEnabled(on);
            fps.resetSettings();
            fps.relativeX = x;
            fps.relativeY = y;
            Settings.save();
        }
    }

    @Test
    void theModsKeyBindingsAreListedWithTheGamesOnes() {
        mc.method_1507(new KeybindSearchScreen(null));
        "uselessclient".chars().forEach(c -> mc.field_1755.method_25400(new class_11905(c, 0)));
        // The strings drawn in that tick are what the search list shows, so finding the mod's
        // translation keys there proves its bindings are listed.
        List<String> drawn = TestGame.tick(1);
        mc.method_1507(null);
        assertTrue(drawn.containsAll(List.of("key.uselessclient.menu", "key.uselessclient.hud")), drawn::toString);
    }

    /**
     * A HUD probe whose render always throws; the render pass must catch the exception and switch
     * the module off.
     */
    static final class CrashingHud extends HudModule {
        CrashingHud() {
            super("framework_crashing_hud", "Crashing HUD", "test probe", () -> class_1802.field_8162, 0.5, 0.5);
        }

        @Override
        public void render(class_332 graphics, boolean preview) {
            throw new IllegalStateException("probe");
        }
    }

    @Test
    void activeHudModulesAreDrawnInGameButNotWithF1AndACrashingOneIsSwitchedOff() {
        TestGame.enterWorld();
        CoordinatesHud coordinates = ModuleManager.getModule(CoordinatesHud.class);
        boolean on = coordinates.isEnabled();
        // register returns the same probe with its own type, so the test can switch it on and
        // later remove it.
        CrashingHud crashing = ModuleManager.register(new CrashingHud());
        try {
            coordinates.setEnabled(true);
            crashing.setEnabled(true);
            // Each axis is floored, not rounded or cut toward zero: 12.7 gives 12 and -3.2 gives
            // -4, hence "XYZ: 12, 70, -4".
            mc.field_1724.method_5859(12.7, 70, -3.2);
            assertTrue(TestGame.tick(1).contains("XYZ: 12, 70, -4"), class_332.frameStrings()::toString);
            // In the same frame the coordinates still drew while the probe threw, so one failing
            // HUD module does not stop the others.
            assertFalse(crashing.isEnabled());
            // With field_1842 set, no HUD module is drawn, even an enabled one.
            mc.field_1690.field_1842 = true;
            assertFalse(TestGame.tick(1).contains("XYZ: 12, 70, -4"));
            mc.field_1690.field_1842 = false;
            coordinates.setEnabled(false);
            assertFalse(TestGame.tick(1).contains("XYZ: 12, 70, -4"));
        } finally {
            mc.field_1690.field_1842 = false;
            coordinates.setEnabled(on);
            // Only removed from the module list, which is enough for later passes and tests not to
            // see the probe.
            ModuleManager.getModules().remove(crashing);
        }
    }

    /**
     * Counts its ticks, or throws on every tick when fail is set.
     */
    static final class TickProbe extends Module {
        final boolean fail;
        int ticks;

        TickProbe(String id, boolean fail) {
            super(id, id, "test probe", () -> class_1802.field_8162, Category.UTILITY);
            this.fail = fail;
        }

        @Override
        public void onTick() {
            if (fail) throw new IllegalStateException("probe");
            ticks++;
        }
    }

    @Test
    void activeModulesTickAndOneThatThrowsIsSwitchedOff() {
        TickProbe good = ModuleManager.register(new TickProbe("framework_tick_good", false));
        TickProbe bad = ModuleManager.register(new TickProbe("framework_tick_bad", true));
        try {
            good.setEnabled(true);
            bad.setEnabled(true);
            TestGame.tick(2);
            // Two ticks counted for the good probe, while the throwing one is off after its first
            // failure and did not stop the pass.
            assertEquals(2, good.ticks);
            assertFalse(bad.isEnabled());
            good.setEnabled(false);
            // A disabled module is not ticked, so the count stays at 2.
            TestGame.tick(1);
            assertEquals(2, good.ticks);
        } finally {
            good.setEnabled(false);
            bad.setEnabled(false);
            ModuleManager.getModules().removeAll(List.of(good, bad));
        }
    }

    @Test
    void aPermanentBanKicksFromTheWorldAndHoldsTheAntiCheatScreenOutsideIt() {
        TestGame.enterWorld();
        // A one-slot array, because the anonymous class below cannot assign a local variable but
        // can fill an array slot.
        class_2561[] kicked = new class_2561[1];
        // A connection that only records the disconnect reason, so the kick can be read back
        // without a real network.
        class_2535 connection = new class_2535() {
            @Override
            public void method_10747(class_2561 reason) {
                kicked[0] = reason;
            }
        };
        mc.networkHandler = new class_634() {
            @Override
            public class_2535 method_48296() {
                return connection;
            }
        };
        try {
            AntiCheat.applyPenalty("ban", "Wurst", 3, 3, true);
            TestGame.tick(1);
            assertNotNull(kicked[0]);
            // The kick text is a heading, a blank line and the ban message.
            assertEquals("Kicked by Useless Anti-Cheat\n\n" + AntiCheat.getBanMessage(), kicked[0].getString());
            TestGame.leaveWorld();
            // Opens another screen after leaving the world; one tick must swap it for the
            // anti-cheat screen, so the ban keeps the player out.
            mc.method_1507(new class_442());
            TestGame.tick(1);
            assertTrue(ScreenFactory.isAntiCheat(mc.field_1755), String.valueOf(mc.field_1755));
        } finally {
            AntiCheat.updateState(false, 0);
            mc.method_1507(null);
        }
    }

    /** The compiled sessionkeeper mod beside this one (the reactor builds it first): found upwards from uselessclient's fabric.mod.json. */
    static Path sessionKeeperClasses() throws Exception {
        // A path beside or above the compiled resources, walked up one directory at a time until
        // an ancestor holds a built sessionkeeper with its own fabric.mod.json.
        URL own = FrameworkTest.class.getClassLoader().getResource("fabric.mod.json");
        for (Path dir = Path.of(own.toURI()); dir != null; dir = dir.getParent()) {
            Path classes = dir.resolve("sessionkeeper/target/classes");
            if (Files.exists(classes.resolve("fabric.mod.json"))) return classes;
        }
        // fail always throws, and its generic return type lets it stand in for the Path.
        return fail("sessionkeeper/target/classes not found above " + own);
    }

    /** This JVM's test class path (as surefire or the JUnit launcher gives it) plus the sessionkeeper mod. */
    static String classPath() throws Exception {
        // Keeps first-seen order and drops entries found both in the loaders and in
        // java.class.path.
        Set<String> entries = new LinkedHashSet<>();
        for (ClassLoader l = FrameworkTest.class.getClassLoader(); l != null; l = l.getParent()) {
            // Loader URLs cover runs where the tests sit in their own URLClassLoader;
            // java.class.path covers the application loader, which since Java 9 is not a
            // URLClassLoader.
            if (l instanceof URLClassLoader urls) for (URL url : urls.getURLs()) entries.add(Path.of(url.toURI()).toString());
        }
        entries.addAll(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        entries.add(sessionKeeperClasses().toString());
        return String.join(File.pathSeparator, entries);
    }

    /**
     * The README's start in its own JVM: the stand-in loader finds both mods' fabric.mod.json and starts them; first start applies the
     * preset; -Duselessclient.testPress drives the press and key files; -Duselessclient.uiShot writes each screen's .txt, then stops.
     */
    @Test
    void theLoaderStartsBothModsAndTheDebugHooksDriveTheRun(@TempDir Path dir) throws Exception {
        // The press file asks for a "use" press, which shows up in the log as "Test use -> ".
        Files.writeString(dir.resolve("useless-test-press.txt"), "use");
        // Uses the java binary of the running JVM, so the child has the same runtime, and starts
        // KnotClient with the temporary game directory and --world.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duselessclient.testPress=true", "-Duselessclient.uiShot=hud,modmenu", "-cp", classPath(),
                KnotClient.class.getName(), "--gameDir", dir.toString(), "--world").redirectErrorStream(true).start();
        // Closes the child's standard input at once, so nothing in it waits for console input.
        game.getOutputStream().close();
        List<String> log = new CopyOnWriteArrayList<>();
        // Output is read on its own thread into a thread-safe list, so the child never blocks on a
        // full pipe while the test polls the log.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(log::add));
        reader.start();
        try {
            // The preset replaces the whole module state on the first tick, so the key file comes after it.
            for (long end = System.currentTimeMillis() + 60_000; log.stream().noneMatch(l -> l.contains("FlameFrags preset applied")); ) {
                assertTrue(game.isAlive() && System.currentTimeMillis() < end, () -> String.join("\n", log));
                Thread.sleep(20);
            }
            // Written under another name and then moved atomically, so the game never reads a
            // half-written key file.
            Path keys = Files.writeString(dir.resolve("keys.tmp"), "mod coordinates on\nchat Hello from the key file\n");
            Files.move(keys, dir.resolve("useless-test-keys.txt"), StandardCopyOption.ATOMIC_MOVE);
            assertTrue(game.waitFor(120, TimeUnit.SECONDS), "the run stops after its last screenshot");
        } finally {
            // Kills the child even when an assertion failed; on a process that already exited this
            // does nothing. Joining the reader is capped at five seconds.
            game.destroyForcibly();
            reader.join(5_000);
        }
        String out = String.join("\n", log);
        // Exit value 0 means the run ended itself after the last screenshot instead of being
        // killed.
        assertEquals(0, game.exitValue(), out);
        assertTrue(out.matches("(?s).*Useless Client loaded with \\d+ mods.*"), out);
        // Session Keeper starts from its CLIENT_STARTED listener.
        assertTrue(out.contains("Session Keeper running."), out);
        assertTrue(out.contains("Test use -> "), out);
        assertTrue(out.contains("Test: mod coordinates -> true") && out.contains("[CHAT] Hello from the key file"), out);
        JsonObject settings = json(dir.resolve("config/uselessclient.json"));
        // The first start applied the preset, so the saved global profile is FlameFrags.
        assertEquals("FlameFrags", settings.getAsJsonObject("global").get("profile").getAsString());
        assertTrue(settings.getAsJsonObject("mods").getAsJsonObject("zoom").get("enabled").getAsBoolean());
        // On because the key file's "mod coordinates on" line ran after the preset.
        assertTrue(settings.getAsJsonObject("mods").getAsJsonObject("coordinates").get("enabled").getAsBoolean());
        Path shots = dir.resolve("screenshots");
        assertTrue(Files.exists(shots.resolve("ui-hud.png")) && Files.exists(shots.resolve("ui-modmenu.png")));
        assertFalse(Files.readAllLines(shots.resolve("ui-hud.txt")).contains("MOD MENU"), "drawn in the shipped smooth font");
        assertTrue(Files.readAllLines(shots.resolve("ui-modmenu.txt")).containsAll(List.of("Search", "Armor Status")));
    }
}
