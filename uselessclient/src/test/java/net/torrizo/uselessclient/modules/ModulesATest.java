package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.TestGame.on;
import static net.torrizo.uselessclient.TestGame.press;
import static net.torrizo.uselessclient.TestGame.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1542;
import net.minecraft.class_1659;
import net.minecraft.class_1761;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2423;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_412;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7923;
import net.torrizo.uselessclient.TestGame;
import net.torrizo.uselessclient.content.UselessContent;
import net.torrizo.uselessclient.mixin.ChatScreenAccessor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The startup/global jobs and the non-HUD modules ClientSettings..LogCuller, driven as the stand-in game
 * drives them; where a mixin does the last step, the module value that mixin reads.
 */
@ExtendWith(TestGame.Restore.class)
class ModulesATest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.client();
    }

    /** The chat lines printed while {@code action} runs (the stand-in chat prints each line). */
    static String chat(Runnable action) {
        try (TestGame.Chat chat = new TestGame.Chat()) {
            action.run();
            return chat.toString();
        }
    }

    /** A web menu page in the stand-in Rinku browser, once it showed its first tab. */
    static RinkuBrowser page(java.util.function.Supplier<class_437> screen) {
        System.setProperty("rinku.present", "true");
        mc.method_1507(screen.get());
        return TestGame.shownPage();
    }

    static void send(RinkuBrowser page, String json) {
        TestGame.fromPage(page, json);
        TestGame.tick(2);
    }

    /** The latest state the menu pushed for page {@code id}. */
    static JsonObject state(RinkuBrowser browser, String id) {
        List<String> scripts = browser.getScripts();
        for (int i = scripts.size() - 1; i >= 0; i--) {
            String js = scripts.get(i).replaceFirst("^.*?useless\\.(update|patch)\\(", "");
            JsonObject root = JsonParser.parseString(js.substring(0, js.length() - 1)).getAsJsonObject();
            if (root.has("pages") && root.getAsJsonObject("pages").has(id)) return root.getAsJsonObject("pages").getAsJsonObject(id);
        }
        throw new AssertionError("no state for " + id);
    }

    static Map<MouseBindSetting, Integer> binds() {
        Map<MouseBindSetting, Integer> values = new HashMap<>();
        ModuleManager.getModules().forEach(m -> m.getSettings().forEach(s -> { if (s instanceof MouseBindSetting b) values.put(b, b.getValue()); }));
        return values;
    }

    /** A file in the test classes directory, which is on the class path and read fresh on each lookup. */
    static Path onClassPath(String resource) throws Exception {
        Path file = Path.of(ModulesATest.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(resource);
        Files.createDirectories(file.getParent());
        return file;
    }

    @Test
    void creativeTabListsTheUseliteContentWithoutThePortal() {
        class_1761 tab = class_7923.field_44687.method_63535(net.minecraft.class_2960.method_60655("uselessclient", "uselish"));
        assertSame(UselessContent.keyOfTheUseless, tab.method_7747().method_7909());
        List<String> ids = tab.method_47313().stream().map(s -> class_7923.field_41178.method_10221(s.method_7909()).toString().substring(14)).toList();
        assertEquals(List.of("uselite_ore", "deepslate_uselite_ore", "uselite_block", "key_of_the_useless", "raw_uselite", "uselite_ingot",
                "uselite_sword", "uselite_pickaxe", "uselite_axe", "uselite_shovel", "uselite_hoe",
                "uselite_helmet", "uselite_chestplate", "uselite_leggings", "uselite_boots"), ids);
    }

    @Test
    void moduleTextsFollowTheGameLanguage() throws Exception {
        Path german = onClassPath("assets/uselessclient/i18n/de_de.json");
        Files.writeString(german, "{\"mod.zoom.name\":\"Zoom (DE)\",\"set.Mode\":\"Modus\",\"set.zoom.key\":\"Zoom-Taste\",\"set.Zoom Key\":\"x\"}");
        Zoom zoom = ModuleManager.getModule(Zoom.class);
        try {
            mc.field_1690.field_1883 = "de_AT";
            TestGame.tick(1);
            assertEquals("Zoom (DE)", zoom.displayName, "every de_* reads de_de");
            assertEquals(List.of("Modus", "Modus", "Zoom-Taste"), List.of(zoom.mode.label, ModuleManager.getModule(ChatPeek.class).peekMode.label, zoom.zoomKey.label));
            assertEquals(zoom.defaultDescription, zoom.description);
        } finally {
            Files.delete(german);
            mc.field_1690.field_1883 = "en_us";
            TestGame.tick(1);
        }
        assertEquals(List.of("Zoom", "Mode"), List.of(zoom.displayName, zoom.mode.label));
    }

    @Test
    void serverSafeModeStopsLockedModulesUntilItIsOff() {
        NoFireModule noFire = on(NoFireModule.class);
        CustomFog fog = on(CustomFog.class);
        Zoom zoom = ModuleManager.getModule(Zoom.class);
        boolean zoomOn = zoom.isActive();
        ServerSafeModule safe = on(ServerSafeModule.class);
        assertFalse(noFire.isActive() || fog.isActive(), "locked modules are blocked");
        assertTrue(noFire.isEnabled(), "their own switch is left alone");
        assertEquals(zoomOn, zoom.isActive(), "unlocked modules are not touched");
        safe.setEnabled(false);
        assertTrue(noFire.isActive() && fog.isActive());
    }

    @Test
    void resetButtonRestoresEveryBindAlsoInStoredProfiles() {
        Map<MouseBindSetting, Integer> before = binds();
        Zoom zoom = ModuleManager.getModule(Zoom.class);
        String home = ProfileManager.getCurrentProfile();
        try {
            zoom.zoomKey.setValue(90);
            ProfileManager.saveCurrent();
            ProfileManager.createProfile("Key Reset Test", true);
            assertEquals(90, zoom.zoomKey.getValue());
            ModuleManager.getModule(ClientSettings.class).resetKeys.action.run();
            assertEquals(zoom.zoomKey.defaultValue, zoom.zoomKey.getValue());
            JsonObject stored = ProfileManager.getProfileData(home).getAsJsonObject("mods").getAsJsonObject("zoom");
            assertEquals(zoom.zoomKey.defaultValue, stored.getAsJsonObject("settings").get(zoom.zoomKey.key).getAsInt());
        } finally {
            ProfileManager.loadProfile(home);
            ProfileManager.deleteProfile("Key Reset Test");
            before.forEach(Setting::setValue);
        }
    }

    @Test
    void uselitePackIsRecolouredFromTheGameTexturesAndTurnedOnOnce() throws Exception {
        // The game jar's texture: the test class path stands for it.
        Path texture = onClassPath("assets/minecraft/textures/item/netherite_sword.png");
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFF646464);
        image.setRGB(1, 0, 0xFFC85028);
        image.setRGB(2, 0, 0x00123456);
        ImageIO.write(image, "png", texture.toFile());
        Path pack = FabricLoader.getInstance().getGameDir().resolve("resourcepacks/Useless Uselite Look");
        String id = "file/Useless Uselite Look";
        try {
            Files.deleteIfExists(pack.resolve("useless-version.txt"));
            Files.deleteIfExists(pack.resolve("useless-enabled-once.txt"));
            UselitePack.install();
            BufferedImage out = ImageIO.read(pack.resolve("assets/uselessclient/textures/item/uselite_sword.png").toFile());
            assertEquals(0xFF2EC1DC, out.getRGB(0, 0), "grey 100 is boosted to 173 and taken from the cyan ramp");
            assertEquals(0xFFC85028, out.getRGB(1, 0), "warm pixels stay");
            assertEquals(0x00123456, out.getRGB(2, 0), "transparent pixels stay");
            assertEquals("1", Files.readString(pack.resolve("useless-version.txt")));
            // OptionsPackMixin hands the options over while the selected packs load.
            UselitePack.applyPack(mc.field_1690);
            assertTrue(mc.field_1690.field_1887.contains(id));
            mc.field_1690.field_1887.remove(id);
            UselitePack.install();
            UselitePack.applyPack(mc.field_1690);
            assertFalse(mc.field_1690.field_1887.contains(id), "turned on only once");
        } finally {
            Files.delete(texture);
            mc.field_1690.field_1887.remove(id);
        }
    }

    /** An obsidian frame along x, or along z, around an empty inside {@code w} wide and {@code h} high whose lower first cell is {@code at}. */
    static void frame(class_3218 level, class_2338 at, int w, int h, boolean alongZ) {
        for (int i = -1; i <= w; i++) {
            for (int j = -1; j <= h; j++) {
                boolean edge = i < 0 || i == w || j < 0 || j == h;
                level.method_8501(alongZ ? at.method_10069(0, j, i) : at.method_10069(i, j, 0), (edge ? class_2246.field_10540 : class_2246.field_10124).method_9564());
            }
        }
    }

    /** The key dropped at {@code x y z}, handed over as ItemEntityMixin does on each tick of the item; whether it was used up. */
    static boolean dropKey(class_3218 level, double x, double y, double z) {
        class_1542 key = new class_1542(level, x, y, z, new class_1799(UselessContent.keyOfTheUseless));
        level.method_8649(key);
        ItemPortalIgniter.tickItemIgnition(key);
        return key.method_31481();
    }

    @Test
    void theKeyLightsAnObsidianFrameWhosePortalLeadsToUselishAndBack() {
        TestGame.enterWorld();
        class_3218 overworld = mc.server.method_3847(class_1937.field_25179);
        class_3218 uselish = mc.server.method_3847(UselessContent.USELISH_DIMENSION_KEY);
        class_3222 player = mc.server.method_3760().method_14602(mc.method_1548().method_44717());
        UselessPortalBlock portal = (UselessPortalBlock) UselessContent.uselishPortal;
        frame(overworld, new class_2338(10, 64, 20), 2, 3, false);
        assertTrue(dropKey(overworld, 11.5, 65.2, 20.5), "the key is used up");
        for (class_2338 inside : class_2338.method_10097(new class_2338(10, 64, 20), new class_2338(11, 66, 20))) {
            assertTrue(overworld.method_8320(inside).method_27852(portal), inside::toString);
        }
        // Into uselish (made from the mod's data/uselessclient/dimension/uselish.json): an empty column gets a platform at
        // y 70 with a return portal whose inside starts at (x+1, 71).
        assertNotNull(portal.method_60770(overworld, player, new class_2338(10, 64, 20)));
        assertTrue(uselish.method_8320(new class_2338(10, 69, 20)).method_27852(class_2246.field_10540));
        assertTrue(uselish.method_8320(new class_2338(11, 71, 20)).method_27852(portal));
        // Back: the lit portal under the column's surface is found, nothing is built.
        assertNotNull(portal.method_60770(uselish, player, new class_2338(11, 71, 20)));
        assertTrue(overworld.method_8320(new class_2338(11, 70, 20)).method_27852(class_2246.field_10124));
        // The other axis: a frame along z 3 wide lights; one with a side block missing does not, and the key stays.
        frame(overworld, new class_2338(40, 64, 40), 3, 4, true);
        assertTrue(dropKey(overworld, 40.5, 64.5, 42.5));
        assertTrue(overworld.method_8320(new class_2338(40, 67, 40)).method_27852(portal));
        frame(overworld, new class_2338(60, 64, 60), 2, 3, false);
        overworld.method_8501(new class_2338(62, 65, 60), class_2246.field_10124.method_9564());
        assertFalse(dropKey(overworld, 60.5, 64.5, 60.5));
        assertTrue(overworld.method_8320(new class_2338(60, 64, 60)).method_26215());
    }

    @Test
    void thePortalTakesTheFrameAxisFillsAWholeFrameAndASecondTripArrivesStandingInIt() {
        TestGame.enterWorld();
        class_3218 overworld = mc.server.method_3847(class_1937.field_25179);
        class_3222 player = mc.server.method_3760().method_14602(mc.method_1548().method_44717());
        UselessPortalBlock portal = (UselessPortalBlock) UselessContent.uselishPortal;
        // A frame along z is found on the first (x) try of the frame search: its portal stands along z.
        frame(overworld, new class_2338(100, 64, 100), 2, 3, true);
        assertTrue(dropKey(overworld, 100.5, 64.5, 101.5));
        assertEquals(class_2350.class_2351.field_11051, overworld.method_8320(new class_2338(100, 66, 101)).method_11654(class_2423.field_11310));
        // The largest frame, 21 x 21 inside, fills to its last cell.
        frame(overworld, new class_2338(200, 64, 200), 21, 21, false);
        assertTrue(dropKey(overworld, 210.5, 64.5, 200.5));
        for (class_2338 inside : class_2338.method_10097(new class_2338(200, 64, 200), new class_2338(220, 84, 200))) {
            assertTrue(overworld.method_8320(inside).method_27852(portal), inside::toString);
        }
        // The first trip builds the platform portal and arrives in its lower cell; the second reuses it and arrives there too.
        class_243 first = portal.method_60770(overworld, player, new class_2338(300, 64, 300)).comp_2821();
        class_243 second = portal.method_60770(overworld, player, new class_2338(300, 64, 300)).comp_2821();
        assertEquals(71.0, first.field_1351);
        assertEquals(List.of(first.field_1352, first.field_1351, first.field_1350), List.of(second.field_1352, second.field_1351, second.field_1350));
    }

    @Test
    void fabricModsPanelListsAddonJarsAndTogglesOneByRenamingIt() throws Exception {
        Path mods = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("mods"));
        Path off = mods.resolve("zeta.jar.disabled");
        TestGame.modJar(off, "{\"id\":\"zeta\",\"name\":\"Zeta Tools\",\"version\":\"1.0\",\"description\":\"line\\u0001\"}");
        TestGame.modJar(mods.resolve("api.jar.disabled"), "{\"id\":\"fabric-api-base\",\"name\":\"Fabric Base\"}");
        float s = 0.8F; // layout units at 640x360
        try {
            mc.method_1507(new ModMenuScreen(null));
            TestGame.tick(8);
            TestGame.click(60 * s, 50 * s); // the Mods tab
            TestGame.click(150 * s, 85 * s); // the "Fabric Mods" pill
            List<String> drawn = TestGame.tick(1);
            assertTrue(drawn.contains("Zeta Tools  §81.0"), drawn::toString);
            assertFalse(drawn.stream().anyMatch(t -> t.startsWith("Fabric Base")), "Fabric API modules are left out");
            TestGame.click(300 * s, 120 * s); // the first row
            assertTrue(Files.exists(mods.resolve("zeta.jar")) && !Files.exists(off));
            drawn = TestGame.tick(1);
            assertTrue(drawn.contains("Restart the game to apply mod changes.") && drawn.contains("on after restart"), drawn::toString);
            TestGame.click(300 * s, 142 * s); // the same row, 22 lower under the banner
            assertTrue(Files.exists(off) && !Files.exists(mods.resolve(".useless-pending.json")));
            assertFalse(TestGame.tick(1).contains("Restart the game to apply mod changes."));
        } finally {
            TestGame.click(75 * s, 85 * s); // back to "All"
            mc.method_1507(null);
            Files.deleteIfExists(off);
            Files.deleteIfExists(mods.resolve("zeta.jar"));
            Files.deleteIfExists(mods.resolve("api.jar.disabled"));
        }
    }

    @Test
    void connectingIsRememberedForReconnect() {
        class_437 parent = new KeybindSearchScreen(null);
        class_642 info = new class_642(" ", "play.example.net:25570", null);
        // What ConnectScreenMixin does at the head of every connect.
        ServerTracker.track(parent, class_639.method_2950(info.field_3761), info);
        try {
            assertEquals("play.example.net:25570", Settings.globalSettings.get("lastServerName").getAsString(), "a blank name falls back to the address");
            assertTrue(ServerTracker.isConnected());
            ServerTracker.reconnect();
            assertInstanceOf(class_412.class, mc.field_1755);
            assertSame(info, mc.currentServerEntry);
        } finally {
            ServerTracker.track(null, null, null);
            mc.method_1507(null);
        }
    }

    @Test
    void openWorldPageOpensTheWorldAndTakesTheE4mcAddressFromChat() {
        TestGame.enterWorld();
        RinkuBrowser browser = page(() -> ScreenFactory.openWorldScreen(null));
        assertTrue(state(browser, "openworld").get("canOpen").getAsBoolean());
        String lines = chat(() -> send(browser, "{\"a\":\"open\",\"page\":\"openworld\"}"));
        assertTrue(mc.server.method_3860() && lines.contains("World opened for friends (LAN only, port"), lines);
        // ChatComponentMixin hands every chat line over.
        WorldPublisher.capturePublicAddress("[e4mc] Local game hosted on domain gentle-fox.eu.e4mc.link, enjoy");
        send(browser, "{\"a\":\"copy\",\"page\":\"openworld\"}");
        assertEquals("gentle-fox.eu.e4mc.link", mc.field_1774.method_1460());
        assertEquals("gentle-fox.eu.e4mc.link", state(browser, "openworld").get("address").getAsString());
        TestGame.enterWorld();
        assertNull(WorldPublisher.getPublicAddress(), "no address in a world that is not open");
        WorldPublisher.clearPublicAddress();
    }

    /** The chat screen with the accessor ChatScreenAccessor adds to it. */
    static class Chat extends class_408 implements ChatScreenAccessor {
        Chat(String typed) {
            super("");
            field_2382 = new class_342(mc.field_1772, 0, 0, 100, 12, class_2561.method_43470(""));
            field_2382.method_1867(typed);
        }

        @Override
        public class_342 useless$input() {
            return field_2382;
        }
    }

    static String calculated(String typed) {
        mc.method_1507(new Chat(typed));
        List<String> drawn = TestGame.tick(1);
        return drawn.stream().filter(t -> t.startsWith("=") || t.equals("?")).findFirst().orElse(null);
    }

    @Test
    void chatCalculatorDrawsTheResultOfATypedExpression() {
        ChatCalculatorModule calculator = on(ChatCalculatorModule.class);
        try {
            assertEquals("= 588  (9 stacks + 12)", calculated("=64*9+12"));
            assertEquals("= 512  (8 stacks)", calculated("=2^3^2"));
            assertEquals("= 5", calculated("= 10 - 3 - 2"));
            assertEquals("= 4", calculated("=-2^2"));
            assertEquals("= 0.3", calculated("=0,1+0,2"));
            assertEquals("= 16", calculated("=sqrt(16)*2x2"));
            assertEquals("?", calculated("=(1+2"));
            assertEquals("= ?", calculated("=1/0"));
            assertNull(calculated("64*9"), "only input starting with =");
            calculator.setEnabled(false);
            assertNull(calculated("=1+1"));
        } finally {
            mc.method_1507(null);
        }
    }

    @Test
    void chatTabsDecideWhichLinesTheChatShowsAndCountUnread() {
        ChatTabsModule tabs = on(ChatTabsModule.class);
        JsonObject json = JsonParser.parseString("{\"settings\":{\"tabs\":\"[{name:'PM',filter:'whispers, msg',regex:false,exclusive:true},"
                + "{name:'Guild',filter:'^Guild >',regex:true,exclusive:false},{name:'Bad',filter:'(',regex:true,exclusive:false}]\"}}").getAsJsonObject();
        try {
            tabs.hiddenCount = 0;
            tabs.fromJson(json);
            assertTrue(tabs.hasActiveTabs());
            // ChatComponentMixin asks for each line: the "All" view hides lines of exclusive tabs.
            assertFalse(tabs.passesFilters("Bob WHISPERS to you: hi"));
            assertTrue(tabs.passesFilters("Guild > Ann: hi"));
            tabs.recordMessage("Guild > Ann: hi");
            tabs.recordMessage("bob whispers to you");
            tabs.recordMessage("Bad ( line");
            assertEquals(List.of(1, 1, 0), tabs.getTabs().stream().map(t -> t.unreadCount).toList(), "an invalid pattern catches nothing");
            tabs.selectedTab = 1;
            assertTrue(tabs.passesFilters("guild > x") && !tabs.passesFilters("Guild x"));
            tabs.recordMessage("Ann joined");
            tabs.recordMessage("msg from Bob");
            assertEquals(1, tabs.hiddenCount, "only lines no exclusive tab caught count for All");
        } finally {
            tabs.selectedTab = -1;
        }
    }

    @Test
    void nickHiderReplacesTheOwnNameKeepingTheRestOfTheLine() {
        NickHiderModule nick = on(NickHiderModule.class);
        nick.nick.setValue("Ghost");
        class_2561 line = class_2561.method_43470("<Player> hi ").method_10852(class_2561.method_43470("Player!").method_27692(class_124.field_1061));
        // What ChatComponentMixin, PlayerNameMixin and PlayerTabNameMixin pass through.
        assertEquals("<Ghost> hi Ghost!", UsernameMasker.maskChat(line).getString());
        assertEquals("Ghost joined", UsernameMasker.maskString("Player joined"));
        class_2561 other = class_2561.method_43470("<Alex> hi");
        assertSame(other, UsernameMasker.maskChat(other));
        nick.setEnabled(false);
        assertSame(line, UsernameMasker.maskChat(line));
    }

    @Test
    void tierOfAnMctiersAnswerIsTheBestRankingOfTheChosenMode() {
        // The answer mctiers.com gives for /api/profile/<uuid>, handed to the code that reads it.
        String answer = "{\"rankings\":{\"sword\":{\"tier\":2,\"pos\":0},\"uhc\":{\"tier\":1,\"pos\":1},\"pot\":{\"tier\":1},\"axe\":{\"tier\":3,\"pos\":0}}}";
        assertEquals("LT1", PlayerTierLabel.parseTier(answer, "Best"));
        assertEquals("HT2", PlayerTierLabel.parseTier(answer, "sword"));
        assertEquals("HT3", PlayerTierLabel.parseTier(answer, "AXE"));
        assertEquals("", PlayerTierLabel.parseTier(answer, "mace"));
        assertEquals("", PlayerTierLabel.parseTier("{\"error\":1}", "Best"));
        TierTaggerModule tagger = ModuleManager.getModule(TierTaggerModule.class);
        class_2561 name = class_2561.method_43470("Alex");
        assertFalse(tagger.isActive());
        assertSame(name, PlayerTierLabel.withTier(name, mc.method_1548().method_44717()), "no lookup while the module is off");
    }

    @Test
    void featherProfilesAreFoundInTheLauncherFoldersAndImportedFromTheProfilesPage(@TempDir Path home) throws Exception {
        Path file = home.resolve(".feather/instances/pvp/x/configuration/profiles/Main.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"Zoom\":{\"zoomFactor\":\"6\"},\"FPS\":{},\"CPS\":{}}");
        Files.writeString(Files.createDirectories(home.resolve(".feather/configuration/other")).resolve("x.json"), "{}");
        String userHome = System.getProperty("user.home");
        String current = ProfileManager.getCurrentProfile();
        System.setProperty("user.home", home.toString());
        try {
            RinkuBrowser browser = page(() -> ScreenFactory.profilesScreen(null));
            send(browser, "{\"a\":\"scan\",\"page\":\"profiles\"}");
            JsonObject imports = state(browser, "profiles").getAsJsonArray("imports").get(0).getAsJsonObject();
            assertEquals(1, state(browser, "profiles").getAsJsonArray("imports").size());
            assertEquals("instances / Main", imports.get("name").getAsString());
            send(browser, "{\"a\":\"feather\",\"page\":\"profiles\",\"id\":0}");
            assertEquals("Feather Main", ProfileManager.getCurrentProfile());
            assertEquals(6.0, ModuleManager.getModule(Zoom.class).factor.getValue());
        } finally {
            System.setProperty("user.home", userHome);
            ProfileManager.loadProfile(current);
            ProfileManager.deleteProfile("Feather Main");
        }
    }

    @Test
    void waypointsPageAddsRenamesRecoloursHidesAndDeletes() {
        TestGame.enterWorld();
        WaypointsModule waypoints = ModuleManager.getModule(WaypointsModule.class);
        RinkuBrowser browser = page(() -> ScreenFactory.waypointsScreen(null));
        int before = waypoints.getCurrentWaypoints().size();
        send(browser, "{\"a\":\"add\",\"page\":\"waypoints\"}");
        List<WaypointsModule.Waypoint> now = waypoints.getCurrentWaypoints();
        WaypointsModule.Waypoint added = now.get(now.size() - 1);
        assertEquals("Waypoint " + (before + 1), added.name());
        JsonObject entry = state(browser, "waypoints").getAsJsonArray("waypoints").get(before).getAsJsonObject();
        String id = entry.get("id").getAsString();
        send(browser, "{\"a\":\"rename\",\"page\":\"waypoints\",\"id\":\"" + id + "\",\"text\":\"  " + "Base".repeat(10) + " \"}");
        send(browser, "{\"a\":\"rename\",\"page\":\"waypoints\",\"id\":\"" + id + "\",\"text\":\"   \"}");
        send(browser, "{\"a\":\"visible\",\"page\":\"waypoints\",\"id\":\"" + id + "\"}");
        send(browser, "{\"a\":\"color\",\"page\":\"waypoints\",\"id\":\"" + id + "\"}");
        WaypointsModule.Waypoint changed = waypoints.getCurrentWaypoints().get(before);
        assertEquals("Base".repeat(8), changed.name(), "names are trimmed and cut to 32");
        assertFalse(changed.visible());
        assertTrue(changed.color() != added.color());
        assertEquals(id, state(browser, "waypoints").getAsJsonArray("waypoints").get(before).getAsJsonObject().get("id").getAsString(), "the id stays");
        send(browser, "{\"a\":\"delete\",\"page\":\"waypoints\",\"id\":\"" + id + "\"}");
        assertEquals(before, waypoints.getCurrentWaypoints().size());
    }

    @Test
    void keybindsPageListensForTheNextKey() {
        RinkuBrowser browser = page(() -> ScreenFactory.keybindsScreen(null));
        class_304 jump = mc.field_1690.field_1903;
        int id = List.of(mc.field_1690.field_1839).indexOf(jump);
        assertEquals("key.jump", state(browser, "keybinds").getAsJsonArray("keys").get(id).getAsJsonObject().get("name").getAsString());
        try {
            send(browser, "{\"a\":\"listen\",\"page\":\"keybinds\",\"id\":" + id + "}");
            mc.field_1755.method_25404(new class_11908(74, 0, 0));
            class_304.onKey(74, true);
            assertTrue(jump.method_1434(), "jump is now on J");
            class_304.onKey(74, false);
            send(browser, "{\"a\":\"listen\",\"page\":\"keybinds\",\"id\":" + id + "}");
            mc.field_1755.method_25404(new class_11908(256, 0, 0));
            assertNotNull(mc.field_1755, "Escape unbinds instead of closing");
            class_304.onKey(32, true);
            assertFalse(jump.method_1434());
        } finally {
            class_304.onKey(32, false);
            jump.method_1422(jump.method_1429());
            mc.method_1507(null);
        }
    }

    @Test
    void packOrganizerPageAddsOrdersAndAppliesPacks() throws Exception {
        Path packs = mc.method_1479();
        for (String name : List.of("Test Alpha", "Test Beta")) Files.createDirectories(packs.resolve(name));
        List<String> enabled = new ArrayList<>(mc.method_1520().method_29210());
        try {
            RinkuBrowser browser = page(() -> ScreenFactory.packOrganizerScreen(null));
            send(browser, "{\"a\":\"add\",\"page\":\"pack-organizer\",\"id\":\"file/Test Alpha\"}");
            send(browser, "{\"a\":\"add\",\"page\":\"pack-organizer\",\"id\":\"file/Test Beta\"}");
            send(browser, "{\"a\":\"up\",\"page\":\"pack-organizer\",\"id\":\"file/Test Alpha\"}");
            send(browser, "{\"a\":\"remove\",\"page\":\"pack-organizer\",\"id\":\"vanilla\"}");
            assertEquals(enabled, new ArrayList<>(mc.method_1520().method_29210()), "nothing changes before apply");
            assertEquals("Test Alpha", state(browser, "pack-organizer").getAsJsonArray("active").get(0).getAsJsonObject().get("name").getAsString());
            send(browser, "{\"a\":\"apply\",\"page\":\"pack-organizer\"}");
            List<String> after = new ArrayList<>(mc.method_1520().method_29210());
            assertEquals(List.of("file/Test Beta", "file/Test Alpha"), after.subList(after.size() - 2, after.size()));
            assertTrue(after.contains("vanilla"), "the required pack stays");
        } finally {
            mc.method_1520().method_14447(enabled);
            mc.method_1507(null);
        }
    }

    /** Ticks whose END_CLIENT_TICK sees a frame rate of 0 (the host's count, set after it, is put back to 0 before each). */
    private static void ticksAtZeroFps(int n) {
        for (int i = 0; i < n; i++) {
            net.minecraft.class_310.field_1738 = 0;
            TestGame.tick(1);
        }
    }

    @Test
    void performancePresetAndAutoRenderDistanceReachTheOptions() {
        PerformanceModule performance = ModuleManager.getModule(PerformanceModule.class);
        assertTrue(performance.isActive());
        mc.field_1690.method_42510().method_41748(12);
        performance.preset.setValue("Max FPS");
        TestGame.tick(1);
        try {
            assertEquals("Custom", performance.preset.getValue(), "a preset fires once");
            assertEquals(class_4066.field_18199, mc.field_1690.method_42475().method_41753());
            assertEquals(class_4063.field_18162, mc.field_1690.method_42528().method_41753());
            assertEquals(0.75, mc.field_1690.method_42517().method_41753(), 1e-9);
            assertEquals(6, mc.field_1690.method_42510().method_41753());
            performance.entityShadows.setValue(true);
            TestGame.tick(1);
            assertTrue(mc.field_1690.method_42435().method_41753(), "a changed setting is pushed");
            // At 0 FPS: one step down per 100 ticks, never below the minimum.
            TestGame.enterWorld();
            performance.autoDistance.setValue(true);
            performance.minDistance.setValue(9.0);
            mc.field_1690.method_42503().method_41748(10);
            ticksAtZeroFps(99);
            assertEquals(10, mc.field_1690.method_42503().method_41753());
            ticksAtZeroFps(1);
            assertEquals(9, mc.field_1690.method_42503().method_41753());
            ticksAtZeroFps(100);
            assertEquals(9, mc.field_1690.method_42503().method_41753());
        } finally {
            performance.resetSettings();
            TestGame.tick(1);
        }
    }

    @Test
    void moduleKeysActInAWorld() {
        TestGame.enterWorld();
        List<String> clicks = new CopyOnWriteArrayList<>();
        mc.field_1761 = new class_636() {
            @Override
            public void method_2906(int syncId, int slot, int button, class_1713 action, net.minecraft.class_1657 player) {
                clicks.add(Integer.toString(slot));
            }
        };
        DropPreventionModule drop = on(DropPreventionModule.class);
        ScoreboardModule scoreboard = on(ScoreboardModule.class);
        ChatOptions chatOptions = TestGame.use(ChatOptions.class);
        FreecamModule freecam = on(FreecamModule.class);
        ElytraModule elytra = on(ElytraModule.class);
        on(KeybindSearchModule.class);
        net.minecraft.class_1297 camera = mc.field_1692;
        try {
            set(elytra, "swap", 303);
            press(76); // L locks the held slot
            assertTrue(drop.isHeldSlotLocked() && drop.isSlotLocked(0));
            press(76);
            assertFalse(drop.isHeldSlotLocked());
            scoreboard.toggleKey.setValue(301);
            press(301);
            assertTrue(scoreboard.hideScoreboard.getValue());
            chatOptions.toggleChat.setValue(302);
            class_1659 shown = mc.field_1690.method_42539().method_41753();
            press(302);
            assertTrue(mc.field_1690.method_42539().method_41753() != shown);
            press(302);
            assertEquals(shown, mc.field_1690.method_42539().method_41753());
            press(303); // swap with nothing to swap
            assertTrue(clicks.isEmpty());
            mc.field_1724.method_31548().method_5447(2, new class_1799(class_1802.field_8833));
            mc.field_1724.field_7498 = new net.minecraft.class_1723(); // the game gives every player one; the stand-in leaves it null
            press(303);
            assertEquals(List.of("38", "6", "38"), clicks, "elytra from hotbar slot 2 swapped with the chest slot");
            press(295); // F6
            assertTrue(freecam.isFreecamActive());
            assertSame(freecam.getFreecamEntity(), mc.field_1692);
            double z = mc.field_1692.method_23321();
            class_304.onKey(87, true); // W
            TestGame.tick(1);
            class_304.onKey(87, false);
            assertEquals(z + 1, mc.field_1692.method_23321(), 1e-6);
            press(295);
            assertSame(mc.field_1724, mc.field_1692);
            press(75); // K
            assertInstanceOf(KeybindSearchScreen.class, mc.field_1755);
        } finally {
            mc.method_1507(null);
            drop.lockedSlots.clear();
            mc.field_1692 = camera; // TestGame.enterWorld leaves the camera entity as it finds it
        }
    }

    @Test
    void hypixelAndAutoTextSendTheirLinesToTheServer() {
        TestGame.enterWorld();
        List<String> sent = new CopyOnWriteArrayList<>();
        mc.networkHandler = new class_634() {
            @Override
            public void method_45729(String message) {
                sent.add(message);
            }

            @Override
            public void method_45730(String command) {
                sent.add("/" + command);
            }
        };
        mc.currentServerEntry = new class_642("Hypixel", "mc.HYPIXEL.net", null);
        HypixelModule hypixel = on(HypixelModule.class);
        AutoTextModule autoText = on(AutoTextModule.class);
        hypixel.autoTip.setValue(true);
        hypixel.ggDelay.setValue(0.0);
        TestGame.tick(2);
        assertEquals(List.of("/tip all"), sent, "one tip per interval");
        // ChatFilterMixin asks for every incoming line.
        assertTrue(hypixel.handleChatMessage("[MVP+] Alex joined the lobby!"));
        assertFalse(hypixel.handleChatMessage("                 Winner: Red Team"));
        hypixel.handleChatMessage("1st Killer - Alex");
        TestGame.until("auto gg", () -> sent.contains("/ac gg"), 5);
        TestGame.tick(2);
        assertEquals(1, sent.stream().filter("/ac gg"::equals).count(), "one GG per game end");
        mc.currentServerEntry = new class_642("Other", "play.example.net", null);
        assertFalse(hypixel.handleChatMessage("Alex joined the lobby!"));
        sent.clear();
        set(autoText, "key0", 320);
        set(autoText, "key1", 321);
        set(autoText, "key3", 322);
        press(320);
        press(321);
        press(322);
        assertEquals(List.of("gg", "/l"), sent, "a blank macro sends nothing");
    }

    @Test
    void autoPerspectiveSwitchesWhileFlyingAndRestoresAfter() {
        TestGame.enterWorld();
        TestGame.Player player = TestGame.player();
        on(AutoPerspectiveModule.class);
        try {
            mc.field_1690.method_31043(class_5498.field_26664);
            player.gliding = true;
            TestGame.tick(1);
            assertEquals(class_5498.field_26665, mc.field_1690.method_31044());
            mc.field_1690.method_31043(class_5498.field_26666);
            TestGame.tick(1);
            assertEquals(class_5498.field_26666, mc.field_1690.method_31044(), "set once on take-off, not every tick");
            player.gliding = false;
            TestGame.tick(1);
            assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
        } finally {
            mc.field_1690.method_31043(class_5498.field_26664);
        }
    }

    @Test
    void attackIndicatorShowsBlockBreakingThenFlashesReady() {
        TestGame.enterWorld();
        TestGame.Mining mining = new TestGame.Mining();
        mc.field_1761 = mining;
        AttackIndicatorModule indicator = on(AttackIndicatorModule.class);
        set(indicator, "shape", "Percent");
        set(indicator, "smooth", false);
        set(indicator, "fade", false);
        mining.destroying = true;
        mining.progress = 0.4F;
        assertTrue(TestGame.tick(1).contains("40%"), class_332.frameStrings()::toString);
        mining.destroying = false;
        assertTrue(TestGame.tick(1).contains("100%"), "ready flash");
    }

    @Test
    void effectTimerWritesTheTimeLeftOnTheEffectIcons() {
        TestGame.enterWorld();
        Collection<class_1293> effects = TestGame.player().method_6026();
        effects.add(new class_1293(class_1294.field_5904, 1800, 1));
        effects.add(new class_1293(class_1294.field_5899, 100, 0));
        effects.add(new class_1293(class_1294.field_5910, -1, 0));
        assertTrue(ModuleManager.getModule(EffectTimerHud.class).isActive());
        PotionEffectsModule potions = on(PotionEffectsModule.class);
        assertTrue(potions.shouldHideVanillaIcons());
        assertFalse(TestGame.tick(1).contains("5s"), "no timer without the vanilla icons");
        potions.setEnabled(false);
        List<String> drawn = TestGame.tick(1);
        assertTrue(drawn.containsAll(List.of("1:30", "2", "5s", "\u221E")), drawn::toString);
    }

    @Test
    void benchmarkRunsInSingleplayerReportsAndRestores() throws Exception {
        BenchmarkModule benchmark = ModuleManager.getModule(BenchmarkModule.class);
        ButtonSetting start = (ButtonSetting) benchmark.getSettings().stream().filter(s -> s.key.equals("start")).findFirst().orElseThrow();
        assertTrue(chat(start.action).contains("The benchmark only runs in a singleplayer world."));
        TestGame.enterWorld();
        mc.field_1690.method_42524().method_41748(120);
        Path csv = FabricLoader.getInstance().getConfigDir().resolve("uselessclient/benchmarks.csv");
        Files.deleteIfExists(csv);
        String lines = chat(() -> {
            start.action.run();
            assertTrue(mc.field_1690.field_1842, "HUD hidden while running");
            assertEquals(260, mc.field_1690.method_42524().method_41753());
            // MinecraftMixin calls this every frame; the run ends once its frame slots (1 per ms of duration) are full.
            for (int frame = 0; frame < 1_000_000 && !Files.exists(csv); frame++) BenchmarkModule.tickActive();
        });
        assertTrue(lines.contains("FPS") && lines.contains("(30000 frames"), lines);
        assertFalse(mc.field_1690.field_1842);
        assertEquals(120, mc.field_1690.method_42524().method_41753());
        List<String> rows = Files.readAllLines(csv);
        assertEquals("time,avg_fps,low1_fps,low01_fps,frames,render_distance,mods,resolution", rows.get(0));
        assertTrue(rows.get(1).contains(",30000,"), rows.get(1));
        // Leaving the world mid-run puts the settings back without a result.
        start.action.run();
        TestGame.leaveWorld();
        TestGame.tick(1);
        assertEquals(120, mc.field_1690.method_42524().method_41753());
        assertEquals(2, Files.readAllLines(csv).size());
    }

    @Test
    void mixinReadValuesFollowTheirSettings() {
        ColorSaturation saturation = ModuleManager.getModule(ColorSaturation.class);
        MotionBlurModule blur = ModuleManager.getModule(MotionBlurModule.class);
        // GameRendererMixin loads these post effects.
        assertEquals("uselessclient:saturation_2", saturation.getPostEffect().toString());
        for (Setting<?> s : blur.getSettings()) ((ChoiceSetting) s).setValue("Extreme");
        assertEquals("uselessclient:motion_blur_4", blur.getPostEffect().toString());
        blur.resetSettings();
        // ItemEntityRendererMixin asks per item id.
        UhcOverlayModule uhc = ModuleManager.getModule(UhcOverlayModule.class);
        assertTrue(uhc.isUhcItem("minecraft:golden_apple") && uhc.isUhcItem("player_head"));
        assertFalse(uhc.isUhcItem("minecraft:apple"));
        // OverlayTextureMixin recolours the damage flash through this listener.
        List<Integer> colours = new ArrayList<>();
        RecolorHolder.listener = colours::add;
        HitColor hit = on(HitColor.class);
        try {
            TestGame.tick(2);
            hit.setEnabled(false);
            assertEquals(List.of(0x99FF3030, HitColor.DEFAULT_COLOR), colours);
        } finally {
            RecolorHolder.listener = null;
        }
        // Glint pushes its speed and strength into the options and restores them when switched off.
        Glint glint = on(Glint.class);
        set(glint, "speed", 0.9);
        TestGame.tick(1);
        assertEquals(0.9, mc.field_1690.method_48580().method_41753(), 1e-9);
        glint.setEnabled(false);
        glint.resetSettings();
        assertEquals(0.5, mc.field_1690.method_48580().method_41753(), 1e-9);
    }

    @Test
    void hotbarSelectionSlidesAndTakesTheShortWayAtTheEnds() throws Exception {
        HotbarTravel travel = ModuleManager.getModule(HotbarTravel.class);
        assertTrue(travel.isActive());
        set(travel, "style", "Linear");
        // HotbarTravelMixin asks once per frame with the selected slot.
        travel.getSlotOffset(8);
        Thread.sleep(5);
        travel.getSlotOffset(8);
        Thread.sleep(5);
        float longWay = travel.getSlotOffset(0);
        assertTrue(longWay > 0 && longWay < 160, "from 8 towards 0 across the bar: " + longWay);
        for (int i = 0; i < 1000 && travel.getSlotOffset(0) != 0; i++) Thread.sleep(2);
        assertEquals(0f, travel.getSlotOffset(0));
        set(travel, "wrap", true);
        Thread.sleep(5);
        // Slot 8 is drawn 160 px right of slot 0; the frame leaves slot 0 to the left instead of crossing the bar.
        float shortWay = 160 + travel.getSlotOffset(8);
        assertTrue(shortWay > -20 && shortWay < 0, "0 -> 8 wraps to the left: " + shortWay);
    }

    @Test
    void pickupsListAndSearchOfTheInventoryModule() {
        InventoryModule inventory = on(InventoryModule.class);
        try {
            // ClientPacketListenerMixin reports each picked-up stack.
            inventory.onPickup(new class_1799(class_1802.field_8833), 1);
            inventory.onPickup(new class_1799(class_1802.field_8833), 2);
            inventory.onPickup(class_1799.field_8037, 5);
            class_332.beginFrame();
            inventory.renderPickups(new class_332());
            String name = new class_1799(class_1802.field_8833).method_7964().getString();
            assertEquals(List.of("+3 " + name), class_332.frameStrings());
            // AbstractContainerScreenMixin dims the slots that don't match the search.
            inventory.searchQuery = name.toUpperCase(java.util.Locale.ROOT);
            assertTrue(inventory.matchesSearch(new class_1799(class_1802.field_8833)));
            assertTrue(inventory.matchesSearch(class_1799.field_8037));
            inventory.searchQuery = "zzz";
            assertFalse(inventory.matchesSearch(new class_1799(class_1802.field_8833)));
        } finally {
            inventory.searchQuery = "";
        }
    }

    @Test
    void chatPeekShowsTheHistoryWhileItsKeyIsHeld() {
        TestGame.enterWorld();
        ChatPeek peek = on(ChatPeek.class);
        try {
            assertFalse(peek.isPeeking());
            class_304.onKey(peek.peekKey.getValue(), true);
            TestGame.tick(1);
            assertTrue(peek.isPeeking());
            // MouseHandlerMixin offers the wheel first.
            assertTrue(peek.onScroll(-2.5));
            assertFalse(peek.onScroll(0));
            mc.method_1507(new KeybindSearchScreen(null));
            assertFalse(peek.isPeeking(), "not while a screen is open");
        } finally {
            class_304.onKey(peek.peekKey.getValue(), false);
            mc.method_1507(null);
        }
    }

    @Test
    void autohideCountsTheHudIdleAfterTheDelay() throws Exception {
        TestGame.enterWorld();
        AutohideHud autohide = on(AutohideHud.class);
        autohide.idleDelay.setValue(1.0);
        mc.field_1724.method_31548().method_61496(1);
        TestGame.tick(1);
        assertFalse(autohide.isHudIdle());
        assertTrue(autohide.isHealthFull());
        Thread.sleep(1100);
        // HudOverlays hides the hotbar, XP and full stats on this.
        assertTrue(autohide.isHudIdle());
        mc.field_1724.method_31548().method_61496(4);
        TestGame.tick(1);
        assertFalse(autohide.isHudIdle(), "a slot change is activity");
    }

    @Test
    void logCullerDeletesOnlyOldPackedLogsOnce() throws Exception {
        Path logs = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("logs"));
        Path old = Files.writeString(logs.resolve("2020-01-01-1.log.gz"), "x");
        Path fresh = Files.writeString(logs.resolve("2020-01-02-1.log.gz"), "x");
        Path latest = Files.writeString(logs.resolve("latest.log"), "x");
        FileTime longAgo = FileTime.fromMillis(System.currentTimeMillis() - 8L * 86_400_000L);
        Files.setLastModifiedTime(old, longAgo);
        Files.setLastModifiedTime(latest, longAgo);
        Files.setLastModifiedTime(fresh, FileTime.fromMillis(System.currentTimeMillis() - 6L * 86_400_000L));
        // A new start: the registry's fresh module, first tick.
        LogCullerModule culler = new LogCullerModule();
        culler.onTick();
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(fresh) && Files.exists(latest));
        Files.setLastModifiedTime(fresh, longAgo);
        culler.onTick();
        assertTrue(Files.exists(fresh), "only the first tick culls");
    }
}
