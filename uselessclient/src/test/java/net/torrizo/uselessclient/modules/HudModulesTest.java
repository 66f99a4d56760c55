/*
 * Checks each HUD module's drawn text by putting the client in a world, giving a Player subclass
 * whatever a module reads, switching modules on with TestGame.on and reading back the strings.
 * There are two ways to read output. TestGame.tick returns everything drawn during the ticks.
 * drawn and recorded run HudRenderer.renderModule for one module, either collecting its strings or
 * counting fills, gradients and item draws through Recorder. Every test calls enter first, which
 * sets up the world and installs a fresh Player. restore clears the crosshair targets and
 * perspective after each test.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.TestGame.on;
import static net.torrizo.uselessclient.TestGame.press;
import static net.torrizo.uselessclient.TestGame.set;
import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.torrizo.uselessclient.TestGame;
import net.torrizo.uselessclient.content.UselessContent;
import net.minecraft.class_1132;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1496;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The HUD modules as the stand-in game draws them: each enabled in a world, the player given what
 * the module reads, one frame drawn by HudRenderer and its strings checked. Values that a mixin
 * feeds in are fed through the module method that mixin calls.
 */
@ExtendWith(TestGame.Restore.class)
class HudModulesTest {
    /**
     * Shared client; each test sets its world and player through enter.
     */
    static class_310 mc;
    /**
     * Registered under the hudtest namespace in start and used as the arrow item in the inventory
     * test.
     */
    static final class_2960 ARROW = class_2960.method_60655("hudtest", "spectral_arrow");

    @BeforeAll
    static void start() {
        mc = TestGame.client();
        // An item whose id ends in "arrow", as the arrow counter looks for.
        if (class_7923.field_41178.method_63535(ARROW) == null) {
            class_2378.method_10230(class_7923.field_41178, ARROW, new class_1792(new class_1792.class_1793()));
        }
    }

    @AfterEach
    void restore() {
        // Clears the two fields the crosshair test sets and restores the perspective the position
        // test changes, so no target or view carries into the next test.
        mc.field_1765 = null;
        mc.field_1692 = null;
        mc.field_1690.method_31043(class_5498.field_26664);
    }

    /** The local player with more of the states the stand-in keeps fixed made settable. */
    static class Player extends TestGame.Player {
        /**
         * Defaults are on the ground, no absorption and no shield cooldown, so each test sets only
         * what it checks.
         */
        boolean ground = true;
        float absorption, shieldCooldown;

        /**
         * Writes the inherited health field directly; 0 is how the death test kills the player and
         * 2 is how the vignette test lowers health.
         */
        void health(float value) {
            health = value;
        }

        @Override public boolean method_24828() { return ground; }
        @Override public float method_6067() { return absorption; }
        /**
         * Returns a fresh instance on every call, reporting shieldCooldown for any stack, so the
         * shield status reads whatever the test set.
         */
        @Override public class_1796 method_7357() {
            return new class_1796() {
                @Override public float method_7905(class_1799 stack, float tickProgress) { return shieldCooldown; }
            };
        }
    }

    /**
     * Counts draw calls instead of drawing: totals for fills and gradients, item stacks in call
     * order, and the x of the first draw in the dot colour.
     */
    static class Recorder extends class_332 {
        int fills, gradients;
        Float dotX;
        final List<class_1799> items = new ArrayList<>();

        @Override public void method_25294(int x1, int y1, int x2, int y2, int color) {
            fills++;
            // Only the first match is kept; x is the transform's m20 translation plus the
            // rectangle's centre, so a fill from 4 to 10 under a translation of 20 gives 27.
            if (color == 0xFF2F7DF6 && dotX == null) dotX = method_51448().m20() + (x1 + x2) / 2f;
        }
        @Override public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h, int tw, int th, int color) {
            // Textured draws in the dot colour count too, placed at the translation alone since
            // the sprite's own x is not added.
            if (color == 0xFF2F7DF6 && dotX == null) dotX = method_51448().m20();
        }
        @Override public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) { gradients++; }
        @Override public void method_51427(class_1799 stack, int x, int y) { items.add(stack); }
    }

    /**
     * The custom level is swapped in after enterWorld, and a new Player is always installed so no
     * player state carries over from earlier tests.
     */
    static Player enter(class_638 level) {
        TestGame.enterWorld();
        if (level != null) mc.field_1687 = level;
        Player player = new Player();
        mc.field_1724 = player;
        return player;
    }

    /** The strings one module draws, through HudRenderer's per-module path. */
    static List<String> drawn(HudModule module) {
        // beginFrame clears the string buffer, so only this module's strings come back.
        class_332.beginFrame();
        HudRenderer.renderModule(new class_332(), module, 0, 0, false);
        return class_332.frameStrings();
    }

    static Recorder recorded(HudModule module) {
        Recorder recorder = new Recorder();
        // No frame reset is needed because a new Recorder starts every counter at zero.
        HudRenderer.renderModule(recorder, module, 0, 0, false);
        return recorder;
    }

    @Test
    void fpsShowsTheFramesOfTheLastSecond() throws InterruptedException {
        enter(null);
        FpsModule fps = on(FpsModule.class);
        // A frame every 20 ms or more for over two seconds: the last full second counted at most 50.
        for (long end = System.nanoTime() + 2_100_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            TestGame.tick(1);
        }
        int shown = mc.method_47599();
        // 51 leaves one frame of slack over the 50 that the 20 ms sleeps allow; the module must
        // show exactly the value the game reports.
        assertTrue(shown > 0 && shown <= 51, "fps " + shown);
        assertTrue(drawn(fps).contains(shown + " FPS"), class_332.frameStrings()::toString);
    }

    @Test
    void positionWorldAndPlayerModulesShowWhatTheyRead() {
        class_638 level = new class_638() {
            // 50,000 ticks divided by 24,000 is day 2 counted from zero, shown as Day 3; the
            // remaining 2,000 ticks past the 06:00 start of a day show as 08:00.
            @Override public long method_8532() { return 50_000; }
            @Override public class_6880<class_1959> method_23753(class_2338 pos) {
                class_5321<class_1959> key = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("worldgen/biome")),
                        class_2960.method_60656("dark_forest"));
                return new class_6880.class_6883<>(key, new class_1959());
            }
        };
        Player p = enter(level);
        // Yaw 90 faces west. Coordinates round down, so x 800.7 gives 800 and z -40.2 gives -41.
        // That yields chunk 800 >> 4 = 50 and -41 >> 4 = -3, in-chunk 800 & 15 = 0 and -41 & 15 =
        // 7, and nether 800 / 8 = 100 with -41 / 8 rounded down to -6.
        p.method_5641(799.7, 70, -40.2, 90, 0);
        // One block east since the last tick: 20 blocks a second.
        p.method_5859(800.7, 70, -40.2);
        // Health 7 of 20 plus 4 absorption is drawn as 7/20 followed by +4 in yellow.
        p.health(7);
        p.absorption = 4;
        // The item in slot 38 together with gliding brings up the elytra line; a velocity of 0.5
        // per tick times 20 ticks gives the 10.0 b/s shown.
        p.method_31548().method_5447(38, new class_1799(class_1802.field_8833));
        p.gliding = true;
        p.method_18800(0.5, 0, 0);
        // Sprinting on the player is what the toggle-sprint label reports as Sprinting (Vanilla).
        p.method_5728(true);
        // A 1,200-tick effect lasts 60 seconds and is drawn as 1:00 beside its translation key.
        p.method_6026().add(new class_1293(class_1294.field_5904, 1200, 0));
        // This perspective is what produces Third Person (Front); restore puts it back afterwards.
        mc.field_1690.method_31043(class_5498.field_26666);
        List.of(CoordinatesHud.class, DirectionHud.class, ChunkInfoHud.class, NetherCoordsModule.class, BiomeHud.class, DayCounterHud.class,
                HealthBarHud.class, ElytraHud.class, ThirdPersonHud.class, SpeedMeterHud.class, ToggleSprintHud.class, MinimapModule.class,
                FpsModule.class, SystemResourcesHud.class).forEach(TestGame::on);
        // The first start's preset hides the toggle-sprint text.
        set(ModuleManager.getModule(ToggleSprintHud.class), "hide_text", false);
        set(on(TimeHud.class), "show_world_time", true);
        set(on(PlaytimeModule.class), "mode", "In-Game");
        PotionEffectsModule potions = on(PotionEffectsModule.class);
        List<String> d = TestGame.tick(2);
        // The RAM line must end with the JVM's maximum heap in units of 1,048,576 bytes.
        long maxMb = Runtime.getRuntime().maxMemory() / 1048576L;
        assertAll(d.toString(),
                () -> assertTrue(d.contains("XYZ: 800, 70, -41"), "coordinates"),
                () -> assertTrue(d.contains("West (-X)"), "direction at yaw 90"),
                () -> assertTrue(d.containsAll(List.of("Chunk: 50, -3", "In Chunk: 0, 7")), "chunk info"),
                () -> assertTrue(d.contains("Nether: 100, 70, -6"), "nether coords"),
                () -> assertTrue(d.contains("Dark Forest"), "biome"),
                () -> assertTrue(d.contains("Day 3"), "day counter"),
                () -> assertTrue(d.contains("08:00"), "world time of the time HUD"),
                () -> assertTrue(d.contains("❤ 7/20 §e+4"), "health bar"),
                () -> assertTrue(d.contains("Speed: 10.0 b/s") && d.stream().anyMatch(s -> s.startsWith("Elytra: ")), "elytra"),
                () -> assertTrue(d.contains("Third Person (Front)"), "third person"),
                () -> assertTrue(d.contains("20.00 m/s"), "speed meter"),
                () -> assertTrue(d.contains("Sprinting (Vanilla)"), "toggle sprint label"),
                () -> assertTrue(d.contains("800, 70, -41") && d.contains("N"), "minimap"),
                () -> assertTrue(d.contains(mc.method_47599() + " FPS"), "fps"),
                () -> assertTrue(d.stream().anyMatch(s -> s.matches("RAM: \\d+ / " + maxMb + " MB")), "system resources"),
                () -> assertTrue(d.stream().anyMatch(s -> s.startsWith("0:00:0")), "in-game playtime"),
                () -> assertTrue(d.containsAll(List.of("effect.minecraft.speed", "1:00")) && potions.shouldHideVanillaIcons(), "potion effects"));
        // The copy key puts both positions on the clipboard.
        set(ModuleManager.getModule(NetherCoordsModule.class), "copy", 313);
        press(313);
        assertEquals("Overworld: 800, 70, -41 (Nether: 100, 70, -6)", mc.field_1774.method_1460());
    }

    @Test
    void serverModulesReadTheIntegratedServerOrTheConnection() throws Exception {
        enter(null);
        List.of(ServerAddressHud.class, PingModule.class, TpsModule.class).forEach(TestGame::on);
        // A server averaging 80 ms per tick gives 1000 / 80 = 12.5 TPS, and an integrated server
        // shows as Singleplayer.
        mc.server = new class_1132(TestGame.DIR.resolve("saves").resolve("world"), TestGame.profile()) {
            @Override public float method_54832() { return 80; }
        };
        List<String> single = TestGame.tick(1);
        assertTrue(single.containsAll(List.of("Singleplayer", "12.5 TPS")), single::toString);
        // With no integrated server, the modules fall back to the server entry for the address and
        // the network handler for the ping.
        mc.server = null;
        mc.currentServerEntry = new class_642("Test", "test.server", null);
        mc.networkHandler = new class_634() {
            @Override public class_640 method_2871(UUID id) {
                return new class_640(TestGame.profile()) {
                    // The player-list entry reports 85, which is drawn as 85 ms.
                    @Override public int method_2959() { return 85; }
                };
            }
        };
        // ClientPacketListenerMixin hands each time packet's server time to updateTps: 1 tick in 0.3 s.
        InputTracker.tps = 20.0;
        try {
            // Server times one tick apart with 300 ms between them, which the module's averaging
            // turns into a value between 14 and 15.01.
            InputTracker.updateTps(-1_000_000);
            Thread.sleep(300);
            InputTracker.updateTps(-999_999);
            double tps = InputTracker.tps;
            List<String> d = TestGame.tick(1);
            assertTrue(tps > 14.0 && tps <= 15.01, "tps " + tps);
            // Formatted with Locale.ROOT to match the module's dot decimal.
            assertTrue(d.contains(String.format(Locale.ROOT, "%.1f TPS", tps)), d::toString);
            assertTrue(d.contains("85 ms"), d::toString);
            // The address is followed by two spaces and the session timer, which is only seconds
            // old here.
            assertTrue(d.stream().anyMatch(s -> s.startsWith("test.server  0:00:0")), d::toString);
        } finally {
            InputTracker.tps = 20.0;
        }
    }

    @Test
    void crosshairModulesShowTheTargetedBlockThenEntity() {
        enter(null);
        List.of(BlockIndicator.class, WailaModule.class, HorseModule.class, DamageIndicatorHud.class).forEach(TestGame::on);
        class_2338 pos = class_2338.method_49637(3, 64, 3);
        // Places the mod's ore at the targeted spot so both its name and its uselessclient
        // namespace can be read.
        mc.field_1687.method_8501(pos, UselessContent.uselitOre.method_9564());
        mc.field_1765 = new class_3965(new class_243(3, 64, 3), class_2350.field_11036, pos, false);
        List<String> block = TestGame.tick(1);
        // Block indicator and WAILA both name the block; WAILA adds its namespace.
        assertEquals(2, Collections.frequency(block, "block.uselessclient.uselite_ore"), block::toString);
        assertTrue(block.contains("uselessclient"), block::toString);

        // The anonymous subclass exists only to give the horse its name; it lives in the current
        // level.
        class_1496 horse = new class_1496(null, mc.field_1687) {
            { name = "Horse"; }
        };
        // A movement speed attribute of 0.3 drives the Speed line, while Jump and Health come from
        // the horse's defaults.
        horse.method_5996(class_5134.field_23719).method_6192(0.3);
        mc.field_1687.method_8649(horse);
        // The hit result and the targeted entity both point at the horse, so WAILA, the horse
        // module and the damage indicator all see it.
        mc.field_1765 = new class_3966(horse);
        mc.field_1692 = horse;
        List<String> d = TestGame.tick(1);
        assertAll(d.toString(),
                () -> assertTrue(d.containsAll(List.of("Speed: 12.6 m/s", "Jump: 2.9 blocks", "Health: 10 ❤")), "horse stats"),
                () -> assertTrue(d.contains("§c❤ 20/20 §7· minecraft"), "waila mob health"),
                () -> assertTrue(d.contains("Horse §c❤ 20/20"), "damage indicator"));
    }

    @Test
    void inventoryModulesCountWhatThePlayerCarries() {
        Player p = enter(null);
        class_1661 inv = p.method_31548();
        class_1792 arrow = class_7923.field_41178.method_63535(ARROW);
        // The armor status draws the helmet's own method_7936 value first, so the test reads it
        // rather than hardcoding a number.
        class_1799 helmet = new class_1799(class_7923.field_41178.method_63535(class_2960.method_60655("uselessclient", "uselite_helmet")));
        class_1799 spare = new class_1799(arrow, 3), potion = new class_1799(class_1802.field_8436, 2), potion2 = new class_1799(class_1802.field_8436, 1);
        // Slots 0 and 12 hold 5 + 3 = 8 arrows, and 20 and 21 hold 2 + 1 = 3 potions. Slot 0 is
        // also the held stack, so armor status draws 5 as the held count and item info shows Total
        // 8.
        inv.method_5447(0, new class_1799(arrow, 5));
        inv.method_5447(12, spare);
        inv.method_5447(20, potion);
        inv.method_5447(21, potion2);
        inv.method_5447(39, helmet);
        inv.method_5447(40, new class_1799(class_1802.field_8255));
        // Half the cooldown left, which the shield status draws as 2.5s.
        p.shieldCooldown = 0.5f;
        ArmorStatus armor = on(ArmorStatus.class);
        ItemCounterModule counter = on(ItemCounterModule.class);
        set(counter, "items", "hudtest:spectral_arrow,uselessclient:uselite_ingot");
        // The inventory holds none of the second id, so the counter draws 0 for it after the 8
        // arrows.
        PotionCounterModule potions = on(PotionCounterModule.class);
        InventoryHudModule inventory = on(InventoryHudModule.class);
        List.of(ArrowCounterHud.class, ItemInfoModule.class, ShieldStatusHud.class).forEach(TestGame::on);
        List<String> d = TestGame.tick(1);
        assertAll(d.toString(),
                () -> assertEquals(List.of(String.valueOf(helmet.method_7936()), "5"), drawn(armor), "armor durability, held count"),
                () -> assertTrue(d.contains("Arrows: 8"), "arrow counter"),
                () -> assertEquals(List.of("8", "0"), drawn(counter), "item counter"),
                () -> assertTrue(d.contains("Total 8"), "item info on the new held stack"),
                () -> assertEquals(List.of("3"), drawn(potions), "potion counter"),
                () -> assertEquals(List.of(spare, potion, potion2), recorded(inventory).items, "inventory HUD rows 9-35"),
                () -> assertTrue(d.contains("2.5s"), "shield cooldown"));
    }

    @Test
    void totemCountResetKeyAndLastTotemWarning() {
        Player p = enter(null);
        TotemAnimationModule totem = on(TotemAnimationModule.class);
        on(WarningsModule.class);
        set(totem, "reset", 312);
        // 2 + 1 = 3 totems in total; one pop recorded for this player's id adds the (1 popped)
        // suffix.
        p.method_31548().method_5447(3, new class_1799(class_1802.field_8288, 2));
        p.method_31548().method_5447(4, new class_1799(class_1802.field_8288, 1));
        TotemAnimationModule.recordPop(p.method_5628());
        List<String> d = TestGame.tick(1);
        assertTrue(d.contains("3  (1 popped)"), d::toString);
        press(312);
        // After the reset key only the count remains.
        assertEquals(List.of("3"), drawn(totem));
        // Going from more than one totem down to one.
        p.method_31548().method_5447(3, class_1799.field_8037);
        List<String> last = TestGame.tick(1);
        // The warning appears on the tick the count drops from 3 to 1.
        assertTrue(last.contains("LAST TOTEM!"), last::toString);
        assertEquals(List.of("1"), drawn(totem));
    }

    @Test
    void combatEventsDriveKillStreakSessionStatsAndDeathInfo() {
        Player p = enter(null);
        on(KillStreakModule.class);
        SessionStatsHud stats = on(SessionStatsHud.class);
        DeathInfoHud death = on(DeathInfoHud.class);
        set(stats, "reset_key", 311);
        // One tick before any combat lets the modules start from an empty, already drawn state.
        TestGame.tick(1);
        // What the attack, animate and entity status packets pass on: attack, crit, death.
        for (String name : List.of("Foe1", "Foe2")) {
            class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), name));
            mc.field_1687.method_8649(foe);
            // One attack, one crit and one status per foe, so two foes give two kills, two crits
            // and a streak of 2, announced as DOUBLE KILL.
            CombatTracker.onAttack(foe);
            CombatTracker.onCrit(foe, 4);
            CombatTracker.onEntityStatus(foe, (byte) 3);
        }
        List<String> d = TestGame.tick(1);
        assertTrue(d.containsAll(List.of("DOUBLE KILL", "§fKills §a2  §fDeaths §c0  §fK/D §e2", "§fCrits §b2", "§fStreak §62 §7(best 2)")), d::toString);
        // Dies at x 12.5, z -3.5, which round down to 12 and -4 for Last Death and deathCoords.
        p.method_5641(12.5, 70, -3.5, 0, 0);
        p.health(0);
        List<String> dead = TestGame.tick(1);
        // With one death, 2 / 1 gives 2.00, formatted in the default locale; the streak drops to 0
        // while the best stays 2.
        assertTrue(dead.containsAll(List.of("§fKills §a2  §fDeaths §c1  §fK/D §e" + String.format("%.2f", 2.0), "§fStreak §60 §7(best 2)",
                "Last Death: 12, 70, -4")), dead::toString);
        // DeathScreenMixin shows these on the death screen.
        assertEquals("12, 70, -4", death.deathCoords);
        // Health is restored before the reset so the player is alive when the key is pressed;
        // press returns that tick's strings.
        p.health(20);
        List<String> reset = press(311);
        assertTrue(reset.contains("§fKills §a0  §fDeaths §c0  §fK/D §e0"), reset::toString);
    }

    @Test
    void damageTakenShowsHitIndicatorJumpResetAndVignette() {
        Player p = enter(null);
        HitIndicatorModule hit = on(HitIndicatorModule.class);
        on(JumpResetModule.class);
        on(WarningsModule.class);
        TestGame.tick(1);
        // No dots are drawn before any damage.
        assertEquals(0, recorded(hit).fills);
        // Hurt and jumping off the ground on the same tick: a perfect jump reset.
        p.field_6235 = 10;
        p.ground = false;
        // An upward velocity of 0.42 while off the ground on the hurt tick is what counts as a
        // perfect jump reset.
        p.method_18800(0, 0.42, 0);
        List<String> d = TestGame.tick(1);
        assertTrue(d.contains("Jump Reset: Perfect!"), d::toString);
        // The hit indicator draws its arc as 13 fills.
        assertEquals(13, recorded(hit).fills, "the arc of dots");
        Recorder healthy = new Recorder();
        // Every registered HUD element is rendered once at full health and once at 2 health; the
        // low frame has exactly two more gradients.
        HudElementRegistry.renderAll(healthy, mc.method_61966());
        p.health(2);
        Recorder low = new Recorder();
        HudElementRegistry.renderAll(low, mc.method_61966());
        assertEquals(healthy.gradients + 2, low.gradients, "top and bottom vignette bands");
    }

    @Test
    void mouseStrokesDotFollowsTheTurn() {
        Player p = enter(null);
        MouseStrokesModule strokes = on(MouseStrokesModule.class);
        // Frames at a steady yaw let the dot's speed die down to the centre.
        for (int i = 0; i < 60; i++) recorded(strokes);
        // The x of the dot after it has settled at the centre.
        float still = recorded(strokes).dotX;
        p.method_36456(10);
        // A 10 degree yaw turn moves the dot 10 pixels right, within half a pixel.
        assertEquals(still + 10, recorded(strokes).dotX, 0.5f);
    }

    @Test
    void mixinHooksFeedCpsCooldownsReachAndBreakProgress() {
        enter(null);
        on(CpsHud.class);
        on(KeystrokesModule.class);
        ItemCooldownsModule cooldowns = on(ItemCooldownsModule.class);
        List.of(ReachDisplayModule.class, BreakProgress.class).forEach(TestGame::on);
        // MouseHandlerMixin: each mouse press.
        for (int i = 0; i < 3; i++) InputTracker.recordClick(0);
        // Three left clicks and one right click: the CPS HUD and keystrokes both show 3 CPS, and
        // keystrokes also shows 1 CPS for the right button.
        InputTracker.recordClick(1);
        // ItemCooldownsMixin: a 40-tick cooldown set on the local player.
        class_2960 pearl = class_2960.method_60656("ender_pearl");
        // 40 ticks is 2.0 s; a tick may pass before the draw, so 1.9s is also accepted.
        TimedTextures.show(pearl, 40);
        // MultiPlayerGameModeMixin: an attack on a player 3.2 blocks from the eye.
        class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), "Foe"));
        // The reach shown is the distance from the player's eye to this foe, asserted as 3.20
        // blocks.
        foe.method_5641(0.5, 64, 4.0, 0, 0);
        InputTracker.trackHit(foe);
        TestGame.Mining mining = new TestGame.Mining();
        mining.destroying = true;
        mc.field_1761 = mining;
        mining.progress = 0.25f;
        TestGame.tick(1);
        // Progress rises from 0.25 to 0.5 in one tick, 0.25 per tick, so the remaining 0.5 takes 2
        // ticks or 0.1 s, drawn as 50%  0.1s.
        mining.progress = 0.5f;
        List<String> d = TestGame.tick(1);
        assertAll(d.toString(),
                () -> assertEquals(2, Collections.frequency(d, "3 CPS"), "cps HUD and keystrokes"),
                () -> assertTrue(d.contains("1 CPS"), "right clicks on keystrokes"),
                () -> assertTrue(d.stream().anyMatch(s -> s.matches("(2\\.0|1\\.9)s")), "item cooldown"),
                () -> assertTrue(d.contains("3.20 blocks"), "reach"),
                () -> assertTrue(d.contains("50%  0.1s"), "break progress"));
        // Hiding the pearl makes the module invisible and removes any countdown text from the next
        // frame.
        TimedTextures.hide(pearl);
        assertFalse(cooldowns.isVisible());
        assertFalse(TestGame.tick(1).stream().anyMatch(s -> s.matches("\\d\\.\\ds")));
    }

    @Test
    void stopwatchKeysStartStopAndReset() throws Exception {
        enter(null);
        StopwatchHud stopwatch = on(StopwatchHud.class);
        // Key 330 resets to 00:00.00 and key 320 starts or stops; resetting first makes the
        // opening assert independent of earlier state.
        press(330);
        assertEquals(List.of("00:00.00"), drawn(stopwatch));
        press(320);
        // 60 ms of running must change the display; after stopping, 30 more ms must not.
        Thread.sleep(60);
        assertNotEquals(List.of("00:00.00"), drawn(stopwatch));
        press(320);
        List<String> stopped = drawn(stopwatch);
        Thread.sleep(30);
        assertEquals(stopped, drawn(stopwatch));
        press(330);
        assertEquals(List.of("00:00.00"), drawn(stopwatch));
    }

    @Test
    void discordCallAndPackDisplayShowOutsideState() throws Exception {
        enter(null);
        on(DiscordCallHud.class);
        on(PackDisplayModule.class);
        // Alex is marked speaking below and drawn with a green dot; Steve's entry has one flag set
        // and shows as muted.
        DiscordRpc.selectedChannel = new DiscordRpc.VoiceChannel("1", "General", 2, List.of(
                new DiscordRpc.VoiceMember("a", "Alex", null, false, false, false, false),
                new DiscordRpc.VoiceMember("s", "Steve", null, false, false, true, false)));
        DiscordRpc.speakingUsers.add("a");
        class_3283 packs = mc.method_1520();
        Collection<String> before = packs.method_29210();
        // The section sign in the folder name is a colour code that the pack display strips,
        // leaving Gold Pack.
        Path pack = Files.createDirectories(mc.method_1479().resolve("§6Gold Pack"));
        try {
            // The folder is scanned before its file/ id is enabled alongside the ones already on.
            packs.method_14445();
            List<String> ids = new ArrayList<>(before);
            ids.add("file/§6Gold Pack");
            packs.method_14447(ids);
            List<String> d = TestGame.tick(1);
            assertTrue(d.containsAll(List.of("» General", "§a● §fAlex", "§7● §fSteve §c(muted)")), d::toString);
            assertTrue(d.contains("Gold Pack"), d::toString);
        } finally {
            // Clears both Discord fields, puts back the earlier pack list, deletes the folder and
            // rescans, so later tests see only the original packs.
            DiscordRpc.selectedChannel = null;
            DiscordRpc.speakingUsers.remove("a");
            packs.method_14447(before);
            Files.delete(pack);
            packs.method_14445();
        }
    }
}
