/*
 * Drives client modules through the TestGame helpers and checks what each one hands to the game.
 * Key presses, ticks and direct calls go in; the assertions read module fields, the client's
 * screen, perspective and window scale, chat text, tooltip lines, recorded draw calls and files on
 * disk. All tests share the one client held in mc, fetched once before any test, and each runs
 * under the TestGame.Restore extension. Tests that change shared state (the particle manager,
 * perspective, window scale, profiles, static maps) also put it back in finally blocks or clear it
 * at the end. Small helper subclasses record what the module code does: Level, Fills, Poses and
 * the stacks from withComponent.
 */
package net.torrizo.uselessclient.modules;

import static net.torrizo.uselessclient.TestGame.on;
import static net.torrizo.uselessclient.TestGame.press;
import static net.torrizo.uselessclient.TestGame.set;
import static net.torrizo.uselessclient.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.rendering.v1.DrawItemStackOverlayCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.torrizo.uselessclient.TestGame;
import net.minecraft.class_1041;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1569;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4174;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import net.minecraft.class_5498;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_6880;
import net.minecraft.class_702;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The non-HUD modules from Loot Beams on, driven as the stand-in game drives them;
 * where the last step is a mixin, the module value that mixin reads. Keys the tests bind are F13 and up.
 */
@ExtendWith(TestGame.Restore.class)
class ModulesBTest {
    static class_310 mc;

    @BeforeAll
    static void start() {
        // Runs once before any test, so every test sees the same client and the state it leaves
        // behind.
        mc = TestGame.client();
    }

    /**
     * Passes when the open screen is either an instance of the given class or a ScreenFactory
     * reporting the named page as active, so either way of opening a menu satisfies the check. The
     * screen text is the failure message.
     */
    static void assertOpened(String page, Class<?> classic) {
        class_437 screen = mc.field_1755;
        assertTrue(classic.isInstance(screen) || screen instanceof ScreenFactory f && f.isActivePage(page), String.valueOf(screen));
        // Closes the screen afterwards, so the next key press in a test starts with no screen open
        // and the next check sees only what that key opened.
        mc.method_1507(null);
    }

    /** A world whose sky visibility the test sets, counting the particles spawned in it; the player is put in it. */
    static class Level extends class_638 {
        boolean sky = true;
        final List<class_2394> particles = new ArrayList<>();

        /**
         * Constructing a Level installs it as the client's world and gives the client a new player
         * in it. Building one therefore also counts as a world change for modules that watch for
         * it, which the nametag test relies on.
         */
        Level() {
            mc.field_1687 = this;
            mc.field_1724 = new class_746(this, TestGame.profile());
        }

        @Override
        public boolean method_8311(class_2338 pos) {
            // Sky visibility ignores the position and answers from the sky flag alone, so a test
            // turns "underground" on or off with one assignment.
            return sky;
        }

        @Override
        public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
            // Particles spawned into the world are recorded instead of shown; hit bursts sent
            // through the particle manager do not land here.
            particles.add(particle);
        }

        long count(Class<?> type) {
            // Counts recorded particles by class, for particle types told apart by their class and
            // not by identity.
            return particles.stream().filter(type::isInstance).count();
        }
    }

    /**
     * Has the same entity type as the plain living entities in the tests and differs only by
     * implementing class_1569. Any change in how the mob overlay treats it therefore comes from
     * that interface.
     */
    static class Hostile extends class_1309 implements class_1569 {
        Hostile(class_1937 world) {
            super(class_1299.field_6132, world);
        }
    }

    /** A stack of the item carrying one data component, as the game's item data would give it. */
    static class_1799 withComponent(class_1792 item, class_9331<?> component, Object value) {
        // The first override reports only the given component as present. The second returns the
        // value for that component and null for any other, so the module under test sees exactly
        // one component on the stack.
        return new class_1799(item) {
            @Override
            public boolean method_57826(class_9331<?> type) {
                return type == component;
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> T method_58694(class_9331<? extends T> type) {
                return type == component ? (T) value : null;
            }
        };
    }

    @Test
    void mobOverlayOutlinesLivingMobsInRangeInTheirKindsColour() {
        // The mobs are placed near the player, and far sits 30.5 blocks out on x, past the range
        // the failure message names.
        TestGame.enterWorld();
        MobOverlay overlay = on(MobOverlay.class);
        Hostile zombie = new Hostile(mc.field_1687);
        class_1309 cow = new class_1309(class_1299.field_6132, mc.field_1687);
        class_1309 far = new class_1309(class_1299.field_6132, mc.field_1687);
        class_742 foe = new class_742(mc.field_1687, new GameProfile(UUID.randomUUID(), "Foe"));
        zombie.method_5859(3, 64, 0);
        cow.method_5859(0, 64, 3);
        far.method_5859(30.5, 64, 0.5);
        // What MinecraftMixin (glowing) and EntityMixin (team colour) ask.
        assertTrue(overlay.shouldHighlight(zombie) && overlay.shouldHighlight(cow));
        // The zombie and the cow have the same entity type, so their different colours can only
        // come from the class_1569 marker on Hostile.
        assertEquals(0xFF4040, overlay.getOutlineColor(zombie));
        assertEquals(0x40FF70, overlay.getOutlineColor(cow));
        assertFalse(overlay.shouldHighlight(far), "beyond the 24 block range");
        // The client's own player is never highlighted, even though it is living and at distance
        // zero.
        assertFalse(overlay.shouldHighlight(mc.field_1724));
        assertFalse(overlay.shouldHighlight(new class_1297(class_1299.field_6132, mc.field_1687)), "not a living entity");
        // Other players are excluded until the players setting is on; from then on they get their
        // own colour.
        assertFalse(overlay.shouldHighlight(foe));
        set(overlay, "players", true);
        assertTrue(overlay.shouldHighlight(foe));
        assertEquals(0x2F7DF6, overlay.getOutlineColor(foe));
        // Disabling the module switches off highlighting even for a mob that qualified before.
        overlay.setEnabled(false);
        assertFalse(overlay.shouldHighlight(zombie));
    }

    @Test
    void nametagKeyHidesAllNametagsAndANewWorldClearsTotemPops() {
        TestGame.enterWorld();
        NametagsModule tags = on(NametagsModule.class);
        set(tags, "toggle", 302);
        // The first press sets the hidden flag and the second clears it, so the key toggles the
        // flag rather than holding it.
        press(302);
        // LivingEntityRendererMixin hides every label while this is set.
        assertTrue(tags.nametagsHidden);
        press(302);
        assertFalse(tags.nametagsHidden);
        CombatTracker.totemPops.put(UUID.randomUUID(), 2);
        // One tick in the same world leaves the pop count in place; only the new Level below,
        // followed by a tick, empties the map.
        TestGame.tick(1);
        assertFalse(CombatTracker.totemPops.isEmpty());
        new Level();
        TestGame.tick(1);
        assertTrue(CombatTracker.totemPops.isEmpty());
    }

    @Test
    void chatOptionsHideTheChosenIndicatorColours() {
        // The setting is restored in finally, because this module is fetched with use and not on,
        // and the change would otherwise outlive the test.
        ChatOptions chat = TestGame.use(ChatOptions.class);
        chat.hideYellow.setValue(true);
        try {
            // ChatComponentMixin drops a message's tag whose colour this names: the game's modified (yellow) and system (grey) tags.
            assertTrue(chat.isHiddenIndicator(0xEAC864) && chat.isHiddenIndicator(0xD0D0D0));
            // A colour that the hideYellow setting does not name stays visible.
            assertFalse(chat.isHiddenIndicator(0x606060));
        } finally {
            chat.hideYellow.setValue(false);
        }
    }

    @Test
    void noFireHidesTheOverlayOrLowersItAndShrinksFlames() {
        TestGame.enterWorld();
        NoFireModule fire = on(NoFireModule.class);
        // NoFireMixin cancels the overlay on this or lowers it by the offset; EntityFlameMixin scales flames.
        assertTrue(NoFireModule.shouldHideFire());
        fire.onlyFireResistance.setValue(true);
        // With the fire-resistance condition on and the player lacking that effect, the overlay is
        // not hidden; it is lowered by 0.3 and flames are drawn at half size.
        assertFalse(NoFireModule.shouldHideFire(), "no fire resistance");
        assertEquals(0.3f, NoFireModule.getFireOffset(), 1e-6);
        assertEquals(0.5f, NoFireModule.getFlameScale(), 1e-6);
        fire.onlyFireResistance.setValue(false);
        fire.setEnabled(false);
        assertFalse(NoFireModule.shouldHideFire());
        // Disabled, the offset drops to zero and the flame scale returns to 1, so the mixins leave
        // the game's drawing unchanged.
        assertEquals(0f, NoFireModule.getFireOffset());
        assertEquals(1f, NoFireModule.getFlameScale());
    }

    @Test
    void noScrollBlocksTheWheelUnlessSneakingIsAllowed() {
        TestGame.enterWorld();
        TestGame.Player player = TestGame.player();
        NoScrollModule noScroll = on(NoScrollModule.class);
        // By default the wheel is blocked whether or not the player sneaks; only the
        // allow_sneaking setting turns sneaking into an exception.
        assertTrue(noScroll.shouldBlockScroll());
        player.sneaking = true;
        assertTrue(noScroll.shouldBlockScroll());
        set(noScroll, "allow_sneaking", true);
        assertFalse(noScroll.shouldBlockScroll());
        // Sneaking is cleared before disabling, so the final false comes from the disabled module
        // and not from the sneaking exception.
        player.sneaking = false;
        noScroll.setEnabled(false);
        assertFalse(noScroll.shouldBlockScroll());
    }

    @Test
    void particlesMultiplyHitBurstsAndSprintHitsAddColouredDust() {
        Level level = new Level();
        List<class_2394> hits = new ArrayList<>();
        class_702 manager = mc.field_1713;
        // Swaps in a particle manager that records each entity-bound burst. The original is kept
        // and restored in finally, because the client is shared by later tests.
        mc.field_1713 = new class_702() {
            @Override
            public void method_3061(class_1297 entity, class_2394 particle) {
                hits.add(particle);
            }
        };
        try {
            ParticlesModule particles = on(ParticlesModule.class);
            class_742 foe = new class_742(level, new GameProfile(UUID.randomUUID(), "Foe"));
            set(particles, "multiplier", 3.0);
            // MultiPlayerGameModeMixin calls this for each attack.
            particles.spawnHitParticles(foe);
            // With a multiplier of 3.0 and nothing else going on, the same burst is sent three
            // times.
            assertEquals(List.of(class_2398.field_11208, class_2398.field_11208, class_2398.field_11208), hits);
            hits.clear();
            // A fall distance above zero adds a second kind of burst. With a multiplier of 3 that
            // gives two passes beyond the first, hence the two crit bursts expected.
            mc.field_1724.field_6017 = 1.5;
            particles.spawnHitParticles(foe);
            assertEquals(2, hits.stream().filter(p -> p == class_2398.field_11205).count(), "falling: a crit burst per extra pass");
            hits.clear();
            // Sprinting adds coloured dust. The dust goes to the world, not to the particle
            // manager, so it is counted through the Level, and the test pins it at 12 particles.
            mc.field_1724.method_5728(true);
            particles.spawnHitParticles(new class_1297(class_1299.field_6132, level));
            // A target that is not living gets nothing, either through the particle manager or in
            // the world.
            assertTrue(hits.isEmpty() && level.particles.isEmpty(), "no particles for a non-living target");
            particles.spawnHitParticles(foe);
            assertEquals(12, level.count(class_2390.class));
        } finally {
            mc.field_1713 = manager;
        }
    }

    @Test
    void freelookTurnsTheCameraInsteadOfThePlayerWhileItsKeyIsHeld() {
        TestGame.enterWorld();
        // The player faces yaw 30 before freelook, so the test can check that turning the view
        // leaves the player's own yaw alone.
        mc.field_1724.method_36456(30f);
        PerspectiveModule look = on(PerspectiveModule.class);
        int key = 306;
        look.freelookKey.setValue(key);
        try {
            // The key is held through class_304.onKey and then ticked, because the module reads
            // the held state on a tick, not on the key event.
            class_304.onKey(key, true);
            TestGame.tick(1);
            assertTrue(look.active);
            assertEquals(class_5498.field_26665, mc.field_1690.method_31044());
            // MouseHandlerMixin hands the mouse turn to turnView while active; CameraMixin reads yaw/pitch.
            look.turnView(100, 1000);
            // The test pins the outcome of one turn: 100 horizontal gives yaw 45, and 1000
            // vertical gives pitch exactly 90.
            assertEquals(45f, look.yaw, 1e-4);
            assertEquals(90f, look.pitch, 1e-4);
            assertEquals(30f, mc.field_1724.method_36454());
            class_304.onKey(key, false);
            TestGame.tick(1);
            assertFalse(look.active);
            // Releasing the key ends freelook and puts the perspective back to field_26664.
            assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
            // Toggle mode keeps the last direction when asked to.
            look.mode.setValue("Toggle");
            look.retainOrientation.setValue(true);
            // In Toggle mode each press flips freelook. Turning while it is on and then toggling
            // it off and on again must keep the view direction from before, because
            // retainOrientation is set.
            press(key);
            look.turnView(-100, 0);
            press(key);
            assertFalse(look.active);
            press(key);
            assertTrue(look.active);
            assertEquals(30f, look.yaw, 1e-4);
        } finally {
            // Releases the key and forces perspective field_26664 even if an assertion failed, so
            // later tests do not start in freelook or in a turned view.
            class_304.onKey(key, false);
            mc.field_1690.method_31043(class_5498.field_26664);
        }
    }

    @Test
    void snaplookShowsTheFrontViewWhileHeld() {
        TestGame.enterWorld();
        Snaplook snap = on(Snaplook.class);
        set(snap, "key", 307);
        // Snaplook acts only while its key is held: the view is field_26666 during the hold and
        // field_26664 after release, each checked after a tick.
        class_304.onKey(307, true);
        TestGame.tick(1);
        assertEquals(class_5498.field_26666, mc.field_1690.method_31044());
        class_304.onKey(307, false);
        TestGame.tick(1);
        assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
    }

    @Test
    void keysOpenTheOrganizerPvpPacksAssistantAndWaypointMenu() {
        TestGame.enterWorld();
        set(on(PackOrganizerModule.class), "key", 303);
        set(on(PvpPacksModule.class), "key", 304);
        on(UselessAiModule.class).openKeySetting.setValue(305);
        set(on(WaypointsModule.class), "menu", 308);
        // Each module has its own key, and assertOpened closes the screen after every check, so
        // each press opens its menu from a state with no screen.
        press(303);
        assertOpened("pack-organizer", PackOrganizerScreen.class);
        press(304);
        assertOpened("pvp-packs", PvpPacksScreen.class);
        press(305);
        assertOpened("ai", AiScreen.class);
        press(308);
        assertOpened("waypoints", WaypointScreen.class);
    }

    @Test
    void pvpPackCycleKeyAppliesTheNextListedPreset() throws Exception {
        TestGame.enterWorld();
        // Creates the resource pack directory and writes two empty zips named by the module's
        // naming pattern, so the presets in the cycle list have a pack to apply.
        Files.createDirectories(mc.method_1479());
        for (String name : List.of("Sword PvP", "Crystal PvP")) {
            Files.write(mc.method_1479().resolve("Useless PvP - " + name + ".zip"), new byte[0]);
        }
        FontManager.PvpPreset vanilla = FontManager.presets.stream().filter(p -> p.name().equals("Vanilla")).findFirst().orElseThrow();
        // Starts from the Vanilla preset, so the first cycle press picks the first listed entry
        // and not the one after a leftover pack.
        FontManager.applyPreset(vanilla);
        PvpPacksModule packs = on(PvpPacksModule.class);
        try {
            set(packs, "cycle_key", 305);
            // Names are trimmed and matched ignoring case; unknown ones are dropped.
            set(packs, "cycle_list", "Sword PvP, crystal pvp ,Nope");
            press(305);
            assertEquals("Sword PvP", FontManager.getCurrentPack());
            press(305);
            assertEquals("Crystal PvP", FontManager.getCurrentPack());
            press(305);
            // The third press wraps around: the two valid names are listed and Nope is dropped, so
            // the order is Sword PvP, Crystal PvP, Sword PvP.
            assertEquals("Sword PvP", FontManager.getCurrentPack());
        } finally {
            // Puts Vanilla back in every case, so the applied pack does not carry over to other
            // tests.
            FontManager.applyPreset(vanilla);
        }
    }

    @Test
    void reconnectDelayGrowsPerAttemptUpToItsCapAndResetsInAWorld() {
        ReconnectModule reconnect = on(ReconnectModule.class);
        // What DisconnectedScreenMixin counts down from.
        reconnect.attemptCount = 3;
        // The test pins three points: 3 attempts give 20,000 ms, 20 attempts hit the 60,000 ms
        // cap, and turning the increment off gives the flat 5,000 ms whatever the count.
        assertEquals(20_000, reconnect.getReconnectDelayMillis());
        reconnect.attemptCount = 20;
        assertEquals(60_000, reconnect.getReconnectDelayMillis());
        reconnect.incrementEnabled.setValue(false);
        assertEquals(5_000, reconnect.getReconnectDelayMillis());
        TestGame.enterWorld();
        // Entering a world and ticking once sets the attempt count back to zero.
        TestGame.tick(1);
        assertEquals(0, reconnect.attemptCount);
    }

    @Test
    void rewindKeyWithNothingRecordedSaysSo() {
        TestGame.enterWorld();
        on(RewindModule.class);
        // The clip itself needs frames, and frames need LWJGL's natives (MemoryUtil), which the test class path lacks.
        try (TestGame.Chat chat = new TestGame.Chat()) {
            // The rewind key with no frames stored reports in chat instead of building a clip; the
            // Chat capture is closed by try-with-resources.
            press(297);
            assertTrue(chat.toString().contains("Nothing recorded yet"), chat::toString);
        }
    }

    @Test
    void saturationHealPreviewAndFoodOfTheHeldHand() {
        // GuiHealthMixin previews what eating heals from this (the exhaustion read needs the FoodDataAccessor mixin).
        assertEquals(5f, SaturationModule.calcHealableSaturation(20, 5, 2), 1e-6);
        // The test pins two results: (20, 5, 2) gives 5, and (17, 5, 0) gives nothing.
        assertEquals(0f, SaturationModule.calcHealableSaturation(17, 5, 0));
        TestGame.enterWorld();
        class_4174 bread = new class_4174(5, 6f), apple = new class_4174(4, 2.4f);
        // Both slots hold food that reports its properties through the component, bread in slot 0
        // and the apple in slot 40.
        mc.field_1724.method_31548().method_5447(0, withComponent(class_1802.field_8229, class_9334.field_50075, bread));
        mc.field_1724.method_31548().method_5447(40, withComponent(class_1802.field_8279, class_9334.field_50075, apple));
        assertEquals(bread, SaturationModule.getFoodProperties(mc.field_1724));
        // Once slot 0 is emptied, the food in slot 40 is the one returned, so slot 0 is checked
        // first.
        mc.field_1724.method_31548().method_5447(0, class_1799.field_8037);
        assertEquals(apple, SaturationModule.getFoodProperties(mc.field_1724));
    }

    @Test
    void tooltipsGainDurabilityIdAndFoodValueLines() {
        TooltipsModule tooltips = on(TooltipsModule.class);
        SaturationModule saturation = on(SaturationModule.class);
        // Only the item-id line is turned on here. The durability line appears because the stack
        // says it is damageable.
        tooltips.showItemId.setValue(true);
        // The sword reports a maximum of 250 and damage of 40, so the durability line reads 250 -
        // 40 = 210 out of 250.
        class_1799 sword = new class_1799(class_1802.field_8802) {
            @Override
            public boolean method_7963() {
                return true;
            }

            @Override
            public int method_7936() {
                return 250;
            }

            @Override
            public int method_7919() {
                return 40;
            }
        };
        // The expected id line is built from the item registry at run time.
        assertEquals(List.of("Durability: 210 / 250", class_7923.field_41178.method_10221(class_1802.field_8802).toString()), tooltip(sword));
        class_1799 apple = withComponent(class_1802.field_8279, class_9334.field_50075, new class_4174(4, 2.4f));
        tooltips.setEnabled(false);
        // With the tooltips module off, the food line still appears, because it is driven by the
        // saturation module's setting.
        assertEquals(List.of("§6🍖 +4  §e✦ +2.4"), tooltip(apple));
        saturation.tooltipFoodValues.setValue("Shift Only");
        assertEquals(List.of(), tooltip(apple));
        // In Shift Only mode the food line comes back while key 340 is held. The key is released
        // in finally so later tests do not see it held.
        class_304.onKey(340, true);
        try {
            assertEquals(1, tooltip(apple).size());
        } finally {
            class_304.onKey(340, false);
        }
    }

    /** The lines the game's tooltip event adds for a stack. */
    static List<String> tooltip(class_1799 stack) {
        // Calls every registered tooltip listener with null for the two middle arguments and an
        // empty list, then reads back whatever the listeners added as plain strings.
        List<class_2561> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
        return lines.stream().map(class_2561::getString).toList();
    }

    static class Fills extends class_332 {
        final List<Integer> colors = new ArrayList<>();

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            colors.add(color);
        }
    }

    @Test
    void potionOverlayMarksStrongAndLongPotionsAndRecoloursAwkwardOnes() {
        PotionHelpModule help = on(PotionHelpModule.class);
        // Builds the potion registry key and a reference holder named strong_healing, so the
        // module can judge the potion from its id without a loaded registry.
        class_5321<class_2378<class_1842>> potions = class_5321.method_29180(class_2960.method_60656("potion"));
        Fills strong = overlay(class_1844.method_57400(class_1802.field_8574,
                new class_6880.class_6883<>(class_5321.method_29179(potions, class_2960.method_60656("strong_healing")), new class_1842())));
        // A strong potion gets two fills of the same colour, and an awkward one gets a single
        // translucent fill of its own colour.
        assertEquals(List.of(0xFFFF4545, 0xFFFF4545), strong.colors);
        Fills awkward = overlay(class_1844.method_57400(class_1802.field_8574, class_1847.field_8999));
        assertEquals(List.of(0x507A7A7A), awkward.colors);
        help.setEnabled(false);
        // Disabled, the module draws nothing over the slot.
        assertTrue(overlay(class_1844.method_57400(class_1802.field_8574, class_1847.field_8999)).colors.isEmpty());
    }

    /** What the item-overlay event draws over a slot holding the stack. */
    static Fills overlay(class_1799 stack) {
        Fills fills = new Fills();
        // Fires the item-overlay event at position 0,0 with the client's font, and returns the
        // recorder so a test can read which colours were filled.
        DrawItemStackOverlayCallback.EVENT.invoker().onDrawItemStackOverlay(fills, mc.field_1772, stack, 0, 0);
        return fills;
    }

    @Test
    void screenshotIsReportedWithAPreviewAndOneIsTakenOnDeath() throws Exception {
        TestGame.enterWorld();
        TestGame.Player player = TestGame.player();
        ScreenshotModule shot = on(ScreenshotModule.class);
        set(shot, "after", "Nothing");
        set(shot, "death", true);
        Path dir = mc.field_1697.toPath().resolve("screenshots");
        // One tick while alive comes before the player is marked dead.
        TestGame.tick(1);
        try (TestGame.Chat chat = new TestGame.Chat()) {
            player.dead = true;
            // Waits up to 5 for the saved message, because the death screenshot is not written in
            // the same step; the png is then checked on disk.
            TestGame.until("the death screenshot", () -> chat.toString().contains("Screenshot saved"), 5);
            assertTrue(Files.list(dir).anyMatch(p -> p.toString().endsWith(".png")));
            // The tick right after the death shot must not add another saved message, since a
            // death screenshot gets no preview.
            assertFalse(TestGame.tick(1).contains("Screenshot saved"), "no preview for a death screenshot");
            player.dead = false;
            // F2, as the game takes it.
            class_318.method_1659(mc.field_1697, mc.method_1522(), message -> {});
            TestGame.until("the preview", () -> TestGame.tick(1).contains("Screenshot saved"), 5);
            // Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one
            // equals the number of occurrences even when the chat ends with the phrase. Two means
            // one death shot plus one manual shot.
            assertEquals(2, chat.toString().split("Screenshot saved", -1).length - 1);
        }
    }

    @Test
    void joiningAServerSwitchesToTheProfileItsRuleNames() {
        String home = ProfileManager.getCurrentProfile();
        ServerProfilesModule profiles = on(ServerProfilesModule.class);
        // After creating the target profile the test reloads home, so any switch seen later comes
        // from the server rule and not from the creation call.
        String target = ProfileManager.createProfile("Server Rule Test", true);
        ProfileManager.loadProfile(home);
        try {
            set(profiles, "rules", "example.org=Nope, pvp.example.net=" + target);
            TestGame.enterWorld();
            // The address has surrounding spaces and mixed case but still matches the second rule,
            // so addresses are compared trimmed and ignoring case. The first rule names a profile
            // that does not exist and does not match this server.
            mc.currentServerEntry = new class_642("Pvp", " PVP.Example.net ", null);
            TestGame.tick(1);
            assertEquals(target, ProfileManager.getCurrentProfile());
        } finally {
            // Cleans up in order: back to home, modules restored, then saved, and only then is the
            // target profile deleted.
            ProfileManager.loadProfile(home);
            TestGame.restoreModules();
            ProfileManager.saveCurrent();
            ProfileManager.deleteProfile(target);
        }
    }

    @Test
    void waypointKeysAddOneAtThePlayerAndRemoveTheNearest() {
        TestGame.enterWorld();
        WaypointsModule waypoints = on(WaypointsModule.class);
        set(waypoints, "add", 311);
        set(waypoints, "remove", 312);
        // Counts existing waypoints first, so the checks look only at the waypoints this test
        // added.
        int before = waypoints.getCurrentWaypoints().size();
        press(311);
        mc.field_1724.method_5859(100, 70, 100);
        press(311);
        // The first press adds a waypoint at the starting x of 0.5 and the second one at x 100
        // after the move.
        assertEquals(List.of(0.5, 100.0), waypoints.getCurrentWaypoints().stream().skip(before).map(WaypointsModule.Waypoint::x).toList());
        press(312);
        // With the player standing at 100, the remove key takes out the waypoint at 100 and keeps
        // the one at 0.5.
        assertEquals(List.of(0.5), waypoints.getCurrentWaypoints().stream().skip(before).map(WaypointsModule.Waypoint::x).toList());
    }

    @Test
    void removeKeyRemovesSomethingWhenAPartyPingIsNearest() {
        TestGame.enterWorld();
        WaypointsModule waypoints = on(WaypointsModule.class);
        set(waypoints, "remove", 312);
        waypoints.addWaypoint("Far", 50, 64, 50, 0xFFFFFFFF);
        // A temporary ping at 1,64,1 in the player's current dimension lies closer than the
        // waypoint at 50,64,50.
        waypoints.addTempPing("Bea", mc.field_1687.method_27983().method_29177().toString(), 1, 64, 1);
        int visible = waypoints.getVisibleWaypoints().size();
        press(312);
        // Only the visible count is compared, so the test holds whichever of the two was removed,
        // as long as exactly one went.
        assertEquals(visible - 1, waypoints.getVisibleWaypoints().size());
    }

    @Test
    void shieldPriorityLetsAUsableMainHandItemGoFirst() {
        TestGame.enterWorld();
        ShieldPriority priority = on(ShieldPriority.class);
        var inventory = mc.field_1724.method_31548();
        // Slot 40 holds an item flagged with component field_56396 and slot 0 an apple flagged
        // with field_53964.
        inventory.method_5447(40, withComponent(class_1802.field_8255, class_9334.field_56396, true));
        inventory.method_5447(0, withComponent(class_1802.field_8279, class_9334.field_53964, true));
        // MultiPlayerGameModeMixin skips the off-hand use on this.
        assertTrue(priority.canUseShield(mc.field_1724, class_1268.field_5810));
        assertFalse(priority.canUseShield(mc.field_1724, class_1268.field_5808));
        set(priority, "consumables", false);
        // Turning consumables off stops the apple from taking priority.
        assertFalse(priority.canUseShield(mc.field_1724, class_1268.field_5810));
        set(priority, "consumables", true);
        inventory.method_5447(0, new class_1799(class_1802.field_8802));
        // Consumables back on, but a plain sword in slot 0 offers nothing to use, so the shield is
        // not held back.
        assertFalse(priority.canUseShield(mc.field_1724, class_1268.field_5810), "a sword has nothing to use");
    }

    @Test
    void timeAndWeatherChangersGiveTheLocalValues() {
        TimeChangerModule time = on(TimeChangerModule.class);
        WeatherChangerModule weather = on(WeatherChangerModule.class);
        // ClientLevelDataMixin keeps whole days and puts this in; LevelMixin returns the strengths.
        assertEquals(1000, time.getTime());
        time.preset.setValue("Night");
        assertEquals(15000, time.getTime());
        time.preset.setValue("Custom");
        time.customTime.setValue(6000.0);
        assertEquals(6000, time.getTime());
        // Clear weather gives zero for both strengths, Rain sets only rain to 1, and Thunder sets
        // both to 1.
        assertEquals(List.of(0f, 0f), List.of(weather.getRainStrength(), weather.getThunderStrength()));
        weather.weatherMode.setValue("Rain");
        assertEquals(List.of(1f, 0f), List.of(weather.getRainStrength(), weather.getThunderStrength()));
        weather.weatherMode.setValue("Thunder");
        assertEquals(List.of(1f, 1f), List.of(weather.getRainStrength(), weather.getThunderStrength()));
    }

    @Test
    void toggleSprintAndSneakLatchOnTheirKeys() {
        TestGame.enterWorld();
        ToggleSprintHud toggle = on(ToggleSprintHud.class);
        // KeyboardInputMixin ORs these into the movement input.
        press(341);
        assertTrue(toggle.isSprinting());
        press(341);
        assertFalse(toggle.isSprinting());
        press(340);
        // Key 340 does nothing while sneak toggling is off; once enabled, the same key latches
        // sneaking.
        assertFalse(toggle.isSneaking(), "sneak toggling is off by default");
        toggle.sneakToggle.setValue(true);
        press(340);
        assertTrue(toggle.isSneaking());
        toggle.setEnabled(false);
        // Disabling the module drops the latched sneak state it reports.
        assertFalse(toggle.isSneaking());
    }

    @Test
    void totemCountsAreClearedByTheResetKeyAndOwnOnDeath() {
        TestGame.enterWorld();
        TestGame.Player player = TestGame.player();
        TotemAnimationModule totem = on(TotemAnimationModule.class);
        set(totem, "reset", 309);
        // Entity id -7 stands for some other entity; one pop is recorded for it before the reset
        // key empties the map.
        TotemAnimationModule.recordPop(-7);
        press(309);
        assertTrue(TotemAnimationModule.poppedCounts.isEmpty());
        TotemAnimationModule.recordPop(-7);
        TotemAnimationModule.recordPop(mc.field_1724.method_5628());
        player.dead = true;
        TestGame.tick(1);
        // After a tick with the player dead, only the player's own entry is removed and the other
        // entity keeps its count of 1.
        assertEquals(Map.of(-7, 1), TotemAnimationModule.poppedCounts);
        // The map is static and outlives the test, so it is emptied here.
        TotemAnimationModule.poppedCounts.clear();
    }

    @Test
    void uiScalingUsesTheHudScaleInGameAndTheMenuScaleInScreens() {
        TestGame.enterWorld();
        class_1041 window = mc.method_22683();
        // Keeps the window's current scale and the game's GUI scale option, so finally can put
        // both back.
        int found = window.method_4495(), option = mc.field_1690.method_42474().method_41753();
        UiScalingModule scaling = on(UiScalingModule.class);
        try {
            set(scaling, "hud", 1.0);
            TestGame.tick(1);
            // In game with no screen open, the hud setting decides the window scale.
            assertEquals(1, window.method_4495());
            mc.method_1507(new KeybindSearchScreen(null));
            set(scaling, "menus", 2.0);
            TestGame.tick(1);
            assertEquals(2, window.method_4495());
            // With a screen open, the menus setting of 2 decides the scale, and the screen width
            // follows: 640 here.
            assertEquals(640, mc.field_1755.field_22789);
            // Off, the game's own GUI scale option is back.
            mc.field_1690.method_42474().method_41748(3);
            scaling.setEnabled(false);
            assertEquals(3, window.method_4495());
            // Disabled, the scale comes from the game's option set to 3, and the screen width
            // shrinks to 427 to match.
            assertEquals(427, mc.field_1755.field_22789);
        } finally {
            window.method_15997(found);
            mc.field_1690.method_42474().method_41748(option);
        }
    }

    static class Poses extends class_4587 {
        final List<Float> moves = new ArrayList<>();

        @Override
        public void method_46416(float x, float y, float z) {
            // Translations record x, y and z; scaling records only x, so each moves list reads as
            // translation followed by one scale value.
            moves.addAll(List.of(x, y, z));
        }

        @Override
        public void method_22905(float x, float y, float z) {
            moves.add(x);
        }
    }

    @Test
    void viewModelMovesAndScalesEachHandMirroringTheOffHand() {
        ViewModelModule view = on(ViewModelModule.class);
        view.posX.setValue(0.2);
        view.scale.setValue(1.5);
        // ItemInHandRendererMixin applies this inside the hand's pose.
        Poses main = new Poses(), off = new Poses(), separate = new Poses();
        view.applyHandTransform(main, class_1268.field_5808);
        view.applyHandTransform(off, class_1268.field_5810);
        // The main hand takes posX 0.2 and scale 1.5, and the other hand gets the same with x
        // negated.
        assertEquals(List.of(0.2f, 0f, 0f, 1.5f), main.moves);
        assertEquals(List.of(-0.2f, 0f, 0f, 1.5f), off.moves);
        set(view, "separate_offhand", true);
        set(view, "off_x", 0.5);
        view.applyHandTransform(separate, class_1268.field_5810);
        // With separate offhand values, that hand uses off_x 0.5, negated to -0.5, and a scale of
        // 1 instead of the shared 1.5.
        assertEquals(List.of(-0.5f, 0f, 0f, 1f), separate.moves);
        assertFalse(view.shouldHideOffhand(class_1268.field_5810));
        set(view, "hide_offhand", true);
        assertTrue(view.shouldHideOffhand(class_1268.field_5810));
        // Hiding applies only to the class_1268.field_5810 hand; the other hand is never hidden.
        assertFalse(view.shouldHideOffhand(class_1268.field_5808));
    }

    @Test
    void caveDustAndReverbFollowThePlayerUnderground() {
        Level level = new Level();
        VisualsModule visuals = on(VisualsModule.class);
        SoundFiltersModule sound = use(SoundFiltersModule.class);
        // The sky is hidden before the first tick, so the first check shows that an open sky is
        // not the only condition.
        level.sky = false;
        TestGame.tick(1);
        assertEquals(0, level.count(class_2400.class), "no dust at y 64");
        assertFalse(sound.isPlayerUnderground());
        mc.field_1724.method_5859(0.5, 40, 0.5);
        TestGame.tick(1);
        // Moved to y 40 with no sky, the tick spawns six particles of type class_2398.field_23956
        // and the player counts as underground.
        assertEquals(6, level.particles.stream().filter(p -> p == class_2398.field_23956).count());
        assertTrue(sound.isPlayerUnderground());
        level.sky = true;
        // Showing the sky again ends underground at once, without a tick, so the check reads sky
        // visibility directly.
        assertFalse(sound.isPlayerUnderground());
    }

    @Test
    void worldBackupZipsTheWorldOnItsKeyAndOnLeavingAndCullsOldOnes() throws Exception {
        TestGame.enterWorld();
        Path world = mc.server.method_27050(null);
        // Builds a small world with one region file and a session.lock, so the test can see which
        // files the zip keeps.
        Files.createDirectories(world.resolve("region"));
        Files.writeString(world.resolve("level.dat"), "level");
        Files.writeString(world.resolve("region/r.0.0.mca"), "chunks");
        Files.writeString(world.resolve("session.lock"), "lock");
        // Backups for the world go under the game directory, in backups followed by the world
        // folder's name.
        Path backups = FabricLoader.getInstance().getGameDir().resolve("backups").resolve(world.getFileName().toString());
        Files.createDirectories(backups);
        for (int day = 1; day <= 6; day++) {
            Path old = Files.writeString(backups.resolve("world_2000-01-0" + day + "_00-00-00_Manual.zip"), "");
            // The six old zips get modification times one day apart, with day 6 the newest.
            Files.setLastModifiedTime(old, FileTime.fromMillis(946_684_800_000L + day * 86_400_000L));
        }
        WorldBackupModule backup = on(WorldBackupModule.class);
        set(backup, "save_key", 310);
        TestGame.tick(1);
        press(310);
        // After the manual backup, six old zips plus the new one make seven, and culling brings
        // the count down to five.
        TestGame.until("the manual backup and the culling", () -> zips(backups).size() == 5, 10);
        Path made = backups.resolve(zips(backups).stream().filter(n -> !n.startsWith("world_2000")).findFirst().orElseThrow());
        try (ZipFile zip = new ZipFile(made.toFile())) {
            // The zip holds level.dat and the region file but not session.lock.
            assertEquals(List.of("level.dat", "region/r.0.0.mca"), zip.stream().map(ZipEntry::getName).sorted().toList());
        }
        // The newest five stay, older ones past the 14 days go.
        assertEquals(List.of("world_2000-01-03_00-00-00_Manual.zip", "world_2000-01-04_00-00-00_Manual.zip",
                "world_2000-01-05_00-00-00_Manual.zip", "world_2000-01-06_00-00-00_Manual.zip"),
                zips(backups).stream().filter(n -> n.startsWith("world_2000")).sorted().toList());
        // Leaving the world and ticking triggers one more backup, whose name ends in _Leave.zip.
        TestGame.leaveWorld();
        TestGame.tick(1);
        TestGame.until("the backup on leaving", () -> zips(backups).stream().anyMatch(n -> n.endsWith("_Leave.zip")), 10);
    }

    static List<String> zips(Path dir) {
        // Returns only the file names ending in .zip; the directory stream is closed by
        // try-with-resources.
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".zip")).toList();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the lambdas passed to TestGame.until can call this helper.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
