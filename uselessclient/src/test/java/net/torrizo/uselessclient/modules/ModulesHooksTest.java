package net.torrizo.uselessclient.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.torrizo.uselessclient.TestGame;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_442;
import net.minecraft.class_5134;
import net.minecraft.class_5498;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_1802;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The module hooks as the stand-in game drives them; where the hook is a mixin (not
 * applied by the stand-in host), the module value the mixin reads.
 */
@ExtendWith(TestGame.Restore.class)
class ModulesHooksTest {
    /**
     * Shared client for every test in the class, assigned once in start before any test body runs.
     */
    static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestGame.client();
    }

    static void enterWorld() {
        TestGame.enterWorld();
    }

    static void ticks(int n) {
        TestGame.tick(n);
    }

    /**
     * Both modules are switched on through TestGame.on and read only after one tick, so the
     * attributes are applied by the per-tick update rather than by enabling alone.
     */
    @Test
    void experimentsApplyTheirAttributeToTheServerPlayer() {
        enterWorld();
        SizeChangerModule size = TestGame.on(SizeChangerModule.class);
        MoonGravityModule moon = TestGame.on(MoonGravityModule.class);
        ticks(1);
        // The server-side player is found in the integrated server's player list by the id of the
        // client session's profile, so the assertions read the attributes the server actually
        // holds.
        class_3222 player = mc.server.method_3760().method_14602(mc.method_1548().method_44717());
        // Checked to 1e-9. After both modules are disabled and one more tick passes, the first and
        // third attributes must be back at 1.0 and 3.0, while the second is not rechecked.
        assertEquals(0.3, player.method_45325(class_5134.field_47760), 1e-9);
        assertEquals(0.08 * 0.17, player.method_45325(class_5134.field_49078), 1e-9);
        assertEquals(1003.0, player.method_45325(class_5134.field_49079), 1e-9);
        size.setEnabled(false);
        moon.setEnabled(false);
        ticks(1);
        assertEquals(1.0, player.method_45325(class_5134.field_47760), 1e-9);
        assertEquals(3.0, player.method_45325(class_5134.field_49079), 1e-9);
    }

    @Test
    void totemPopAndCritReachTheTrackers() throws InterruptedException {
        enterWorld();
        // A client-side player with a random UUID, added to the client world so the trackers have
        // a live target; the listener keeps only events whose target is this exact object.
        class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), "Foe"));
        mc.field_1687.method_8649(foe);
        List<CombatTracker.CombatEvent> events = new ArrayList<>();
        CombatTracker.addListener((event, target) -> { if (target == foe) events.add(event); });
        ImpactFrames impact = TestGame.on(ImpactFrames.class);
        // What ClientPacketListenerMixin passes on for the animate packet and entity status 35.
        CombatTracker.onAttack(foe);
        // A crit call with 3 must add no CRIT event and start no impact frame, whereas the call
        // with 4 below does both.
        CombatTracker.onCrit(foe, 3);
        assertFalse(events.contains(CombatTracker.CombatEvent.CRIT), "an off-hand swing is no crit");
        assertNull(impact.getPostEffect());
        CombatTracker.onCrit(foe, 4);
        // The impact frame GameRendererMixin hands the game renderer for the crit.
        assertTrue(String.valueOf(impact.getPostEffect()).startsWith("uselessclient:impact_"));
        // Past the 110 ms frame but within the 0.5 s cooldown, a second crit shows no frame.
        Thread.sleep(200);
        // The frame from the first crit has ended by now. The second crit with 4 still adds a CRIT
        // event (the final list has two) but shows no frame, so the cooldown gates only the frame.
        assertNull(impact.getPostEffect());
        CombatTracker.onCrit(foe, 4);
        assertNull(impact.getPostEffect(), "the cooldown holds after the frame has ended");
        // The impact module is turned off before the totem part, so nothing else reacts to the
        // later calls.
        impact.setEnabled(false);
        // The two counters are keyed by two different identifiers of the same entity, and each
        // must read 1 after one recorded pop and one status 35.
        TotemAnimationModule.recordPop(foe.method_5628());
        CombatTracker.onEntityStatus(foe, (byte) 35);
        assertEquals(1, TotemAnimationModule.poppedCounts.get(foe.method_5628()));
        assertEquals(1, CombatTracker.totemPops.get(foe.method_5667()));
        // The exact ordered list shows the attack gave HIT, both valid crits gave CRIT and the
        // status gave TOTEM, with nothing from the rejected crit.
        assertEquals(List.of(CombatTracker.CombatEvent.HIT, CombatTracker.CombatEvent.CRIT, CombatTracker.CombatEvent.CRIT, CombatTracker.CombatEvent.TOTEM), events);
        // The attack mixin's hit count is what the combo display shows.
        TestGame.on(ComboDisplay.class);
        // trackHit raises InputTracker.hitCount, and one tick later the drawn frame must contain
        // that count followed by " Combo".
        InputTracker.trackHit(foe);
        ticks(1);
        assertTrue(class_332.frameStrings().contains(InputTracker.hitCount + " Combo"), class_332.frameStrings().toString());
    }

    /**
     * A test module that is also a world renderable: it counts render calls, or throws on every
     * call when fail is set, so the dispatcher's error handling can be observed.
     */
    static class Probe extends Module implements WorldRenderDispatcher.WorldRenderable {
        int frames;
        final boolean fail;

        Probe(String id, boolean fail) {
            // The icon supplier and the VISUAL category only satisfy the Module constructor; the
            // id doubles as the display name.
            super(id, id, "test probe", () -> class_1802.field_8162, Category.VISUAL);
            this.fail = fail;
        }

        @Override
        public void render(float partialTick) {
            if (fail) throw new IllegalStateException("probe");
            frames++;
        }
    }

    /**
     * Two probes are registered and enabled. Two dispatches must give the good probe two frames,
     * while the throwing probe is turned off rather than stopping the loop.
     */
    @Test
    void worldRenderablesAreCalledOncePerFrame() {
        enterWorld();
        Probe good = ModuleManager.register(new Probe("probe_good", false));
        Probe bad = ModuleManager.register(new Probe("probe_bad", true));
        good.setEnabled(true);
        bad.setEnabled(true);
        // GameRendererMixin calls this at the head of each world render.
        WorldRenderDispatcher.renderWorld();
        WorldRenderDispatcher.renderWorld();
        assertEquals(2, good.frames);
        assertFalse(bad.isEnabled(), "a throwing renderable is switched off");
        // With the client's world field set to null, the dispatch renders nothing, so the good
        // probe's count stays at 2.
        mc.field_1687 = null;
        WorldRenderDispatcher.renderWorld();
        assertEquals(2, good.frames);
        // Only the good probe needs disabling here, because the dispatcher has already disabled
        // the failing one; both remain registered with ModuleManager.
        good.setEnabled(false);
    }

    /**
     * A draw context that draws nothing and only counts fill calls, so a test can tell whether the
     * crosshair was drawn by fills.
     */
    static class Fills extends class_332 {
        int count;

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            // Every fill call counts once, whatever its rectangle or colour.
            count++;
        }
    }

    /**
     * The add-on and attack indicator modules are switched off so that fills can come only from
     * the custom crosshair itself.
     */
    @Test
    void crosshairElementDrawsTheCustomCrosshairOrTheVanillaOne() {
        enterWorld();
        CustomCrosshair custom = TestGame.use(CustomCrosshair.class);
        TestGame.use(CrosshairAddons.class).setEnabled(false);
        TestGame.use(AttackIndicatorModule.class).setEnabled(false);
        HudElement[] element = new HudElement[1];
        // The replacement callback stores the current crosshair element and returns that same
        // element, so it captures the registered element without changing it. The one-slot array
        // is needed because a lambda can only assign into an effectively final variable.
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, current -> element[0] = current);
        int[] vanilla = new int[1];
        HudElement vanillaCrosshair = (g, t) -> vanilla[0]++;
        try {
            custom.setEnabled(true);
            Fills fills = new Fills();
            // The captured element is rendered first, then the HudOverlays path directly with a
            // vanilla fallback that only counts its calls; with the module on, there must be fills
            // and no vanilla call.
            element[0].render(fills, mc.method_61966());
            HudOverlays.renderCrosshair(fills, mc.method_61966(), vanillaCrosshair);
            assertTrue(fills.count > 0);
            assertEquals(0, vanilla[0]);
            // Third person shows the custom crosshair only when its setting asks for it.
            mc.field_1690.method_31043(class_5498.field_26665);
            Fills third = new Fills();
            HudOverlays.renderCrosshair(third, mc.method_61966(), vanillaCrosshair);
            assertEquals(0, third.count);
            // First person is restored before the module is turned off, so the vanilla branch is
            // reached with the default perspective; the finally block restores it again if an
            // assertion fails earlier.
            mc.field_1690.method_31043(class_5498.field_26664);
            custom.setEnabled(false);
            Fills plain = new Fills();
            HudOverlays.renderCrosshair(plain, mc.method_61966(), vanillaCrosshair);
            // Once disabled, the vanilla element is called exactly once and nothing is filled.
            assertEquals(1, vanilla[0]);
            assertEquals(0, plain.count);
        } finally {
            mc.field_1690.method_31043(class_5498.field_26664);
        }
    }

    /**
     * No world is needed, since only module state is read. The mixin divides the percentage by
     * 100, so 500.0 becomes a gamma of 5.0. Disabling the module clears isCustomBrightness even
     * though the mode setting still names custom brightness.
     */
    @Test
    void brightnessGivesTheGammaLightmapMixinReads() {
        BrightnessModule brightness = TestGame.on(BrightnessModule.class);
        brightness.brightnessMode.setValue("Fullbright");
        assertTrue(brightness.isFullbright());
        brightness.brightnessMode.setValue("Custom Brightness");
        brightness.brightnessPercentage.setValue(500.0);
        assertFalse(brightness.isFullbright());
        assertTrue(brightness.isCustomBrightness());
        assertEquals(5.0, brightness.brightnessPercentage.getValue() / 100.0, 1e-9);
        brightness.setEnabled(false);
        assertFalse(brightness.isCustomBrightness());
    }

    @Test
    void zoomDividesTheFovWhileItsKeyIsHeld() {
        enterWorld();
        Zoom zoom = TestGame.on(Zoom.class);
        assertEquals(1.0f, zoom.getFovMultiplier(1.0f), 0.01f);
        // The zoom key is pressed by its bound key code, and the finally block releases it so a
        // failed assertion cannot leave the key held for later tests.
        class_304.onKey(zoom.zoomKey.getValue(), true);
        try {
            // Twelve ticks are given for the multiplier to reach the zoom factor, and thirty ticks
            // after release for it to return to 1.0.
            ticks(12);
            assertTrue(zoom.isZooming());
            assertEquals(zoom.factor.getFloatValue(), zoom.getFovMultiplier(1.0f), 0.01f);
        } finally {
            class_304.onKey(zoom.zoomKey.getValue(), false);
        }
        ticks(30);
        assertEquals(1.0f, zoom.getFovMultiplier(1.0f), 0.01f);
    }

    @Test
    void deathCreatesOneWaypointPerDeath() {
        enterWorld();
        // The server entry makes "test.server" the world the waypoints are stored under, which is
        // what the cleanup below filters on.
        mc.currentServerEntry = new class_642("Test", "test.server", null);
        TestGame.Player player = TestGame.player();
        WaypointsModule waypoints = TestGame.on(WaypointsModule.class);
        ticks(1);
        player.dead = true;
        // Staying dead for three ticks still yields one Death waypoint. One tick alive and a
        // second death make it two, so each death creates one waypoint rather than one per tick.
        ticks(3);
        assertEquals(1, waypoints.getCurrentWaypoints().stream().filter(w -> w.name().equals("Death")).count());
        player.dead = false;
        ticks(1);
        player.dead = true;
        ticks(2);
        assertEquals(2, waypoints.getCurrentWaypoints().stream().filter(w -> w.name().equals("Death")).count());
        // The waypoints this test added are removed from the stored list so later tests start
        // without them.
        waypoints.waypoints.removeIf(w -> w.world().equals("test.server"));
    }

    /**
     * Four jars are written into the game's mods folder: one with a blocked mod id, one hiding a
     * class under a blocked package, a "clean" one whose class names must not be flagged, and one
     * whose cheat-named classes must be reported in jar order.
     */
    @Test
    void antiCheatFlagsNamedModsInModsAndOpensCheatScreen() throws Exception {
        Path mods = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("mods"));
        URL[] jars = {
            TestGame.modJar(mods.resolve("wurst.jar"), "{\"id\":\"wurst\",\"name\":\"Wurst\"}").toUri().toURL(),
            TestGame.modJar(mods.resolve("tools.jar"), "{\"id\":\"tools\",\"name\":\"Tools\"}", "net/wurstclient/Hidden.class").toUri().toURL(),
            TestGame.modJar(mods.resolve("clean.jar"), "{\"id\":\"clean\",\"name\":\"Clean\"}", "c/Fly.class", "c/KillAura.class").toUri().toURL(),
            TestGame.modJar(mods.resolve("pvp.jar"), "{\"id\":\"pvp\",\"name\":\"Pvp\"}", "a/modules/KillAura.class", "a/modules/Reach.class",
                    "a/modules/Criticals.class", "a/Speed.class").toUri().toURL()};
        // The loader is reloaded over a URLClassLoader holding the new jars with the host loader
        // as parent; the finally block reloads with the host loader so later tests see the
        // original mod set.
        ClassLoader host = FabricLoaderImpl.INSTANCE.getClassLoader();
        Path dir = FabricLoader.getInstance().getGameDir();
        try (URLClassLoader withMods = new URLClassLoader(jars, host)) {
            FabricLoaderImpl.INSTANCE.load(withMods, dir);
            AntiCheat.startScan();
            // The scan runs asynchronously, so the list is polled every 20 ms for up to 10 s until
            // the pvp violation appears, and only then are all the expectations checked.
            for (long end = System.currentTimeMillis() + 10_000; AntiCheat.copyViolations().stream().noneMatch(v -> v.id().equals("pvp"))
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            List<AntiCheat.Violation> found = AntiCheat.copyViolations();
            assertTrue(found.contains(new AntiCheat.Violation("Wurst", "blocked mod \"wurst\"", "wurst", true, "Wurst is a cheat client")), found.toString());
            assertTrue(found.stream().anyMatch(v -> v.id().equals("tools") && v.cheat() && v.reason().startsWith("cheat client code")));
            assertTrue(found.stream().anyMatch(v -> v.id().equals("pvp") && v.reason().equals("cheat modules: KillAura, Reach, Criticals, Speed")));
            assertFalse(found.stream().anyMatch(v -> v.id().equals("clean")));
            // A title screen is opened, and after one tick the anti-cheat screen must have
            // replaced it; the next tick draws it, and the blocked mod's name must be among the
            // drawn strings.
            mc.method_1507(new class_442());
            ticks(1);
            assertNotNull(mc.field_1755);
            assertTrue(ScreenFactory.isAntiCheat(mc.field_1755), String.valueOf(mc.field_1755));
            ticks(1);
            assertTrue(class_332.frameStrings().contains("Wurst"), class_332.frameStrings().toString());
        } finally {
            FabricLoaderImpl.INSTANCE.load(host, dir);
            // Acknowledging runs in finally so that a failed assertion still leaves the violations
            // acknowledged for other tests.
            AntiCheat.acknowledge();
        }
    }
}
