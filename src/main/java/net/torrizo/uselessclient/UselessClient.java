/*
 * Client entry point: onInitializeClient runs a fixed sequence of module setup calls, then
 * registers two key bindings, HUD elements, a block render layer, a player feature layer, and
 * tick, screen and lifecycle listeners. Each end-of-tick call to onClientTick runs the file-driven
 * debug hooks and the scripted screenshot queue first, then anti-cheat screen handling, per-tick
 * services, key bindings and finally onTick of every active module. The debug hooks read command
 * files from the run directory and delete them straight after reading, so each file is acted on at
 * most once. The screenshot script is a state machine kept in static fields and advanced one step
 * per tick.
 */
package net.torrizo.uselessclient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1007;
import net.minecraft.class_1132;
import net.minecraft.class_11515;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3883;
import net.minecraft.class_3965;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.torrizo.uselessclient.content.UselessContent;
import net.torrizo.uselessclient.modules.EmoteManager;
import net.torrizo.uselessclient.modules.CallOverlay;
import net.torrizo.uselessclient.modules.FriendsScreen;
import net.torrizo.uselessclient.modules.HudEditorScreen;
import net.torrizo.uselessclient.modules.HudRenderer;
import net.torrizo.uselessclient.modules.ClientSettings;
import net.torrizo.uselessclient.modules.ModuleRegistry;
import net.torrizo.uselessclient.modules.LoadingScreen;
import net.torrizo.uselessclient.modules.ModMenuScreen;
import net.torrizo.uselessclient.modules.MainMenuScreen;
import net.torrizo.uselessclient.modules.ScreenFactory;
import net.torrizo.uselessclient.modules.BenchmarkModule;
import net.torrizo.uselessclient.modules.RewindModule;
import net.torrizo.uselessclient.modules.ConfigLoader;
import net.torrizo.uselessclient.modules.NetworkSync;
import net.torrizo.uselessclient.modules.VoiceChat;
import net.torrizo.uselessclient.modules.FontManager;
import net.torrizo.uselessclient.modules.AntiCheat;
import net.torrizo.uselessclient.modules.AttackIndicatorModule;
import net.torrizo.uselessclient.modules.MusicScreen;
import net.torrizo.uselessclient.modules.InputTracker;
import net.torrizo.uselessclient.modules.UselitePack;
import net.torrizo.uselessclient.modules.CosmeticLayer;
import net.torrizo.uselessclient.modules.FastLaunch;
import net.torrizo.uselessclient.modules.HudOverlays;
import net.torrizo.uselessclient.modules.ServerRules;
import net.torrizo.uselessclient.modules.TitleAccelerator;
import net.torrizo.uselessclient.modules.WebUi;
import net.torrizo.uselessclient.modules.Settings;
import net.torrizo.uselessclient.modules.FlamePreset;
import net.torrizo.uselessclient.modules.KeybindReset;
import net.torrizo.uselessclient.modules.TranslationManager;
import net.torrizo.uselessclient.modules.Module;
import net.torrizo.uselessclient.modules.ModuleManager;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state in this class is static and shared between the tick listener and the debug helpers, so
 * there is one set of key bindings, counters and latches per process.
 */
@Environment(EnvType.CLIENT)
public class UselessClient implements ClientModInitializer {
    /**
     * Used as the namespace for both the key category identifier and the HUD element identifier,
     * so changing it changes both.
     */
    public static final String modId = "uselessclient";
    public static final Logger LOGGER = LoggerFactory.getLogger("Useless Client");
    /**
     * Built once, from modId and "main"; both key bindings registered in onInitializeClient are
     * filed under this category.
     */
    public static final class_304.class_11900 keyCategory = class_304.class_11900.method_74698(class_2960.method_60655(modId, "main"));
    /**
     * Assigned in onInitializeClient before the tick listener is registered, and read by
     * onClientTick on every tick that is not skipped.
     */
    private static class_304 menuKey;
    private static class_304 hudKey;

    @Override
    public void onInitializeClient() {
        // These calls run in this order before anything is registered; the count in the log line
        // is taken only after all of them have returned.
        ModuleRegistry.registerAll();
        Settings.load();
        EmoteManager.loadEmotes();
        FontManager.init();
        AntiCheat.startScan();
        ConfigLoader.init();
        ServerRules.registerListeners();
        FastLaunch.init();
        LOGGER.info("Useless Client loaded with {} mods", ModuleManager.getModules().size());

        // Defaults are right shift for menuKey and right alt for hudKey; onClientTick opens the
        // mods screen and the HUD editor for them.
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.uselessclient.menu", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT, keyCategory));
        hudKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.uselessclient.hud", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_ALT, keyCategory));
        // Attached before the vanilla chat element, so this HUD is drawn before chat and chat is
        // drawn over it.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                class_2960.method_60655(modId, "hud"),
                net.torrizo.uselessclient.modules.HudRenderer::renderHud);
        HudOverlays.registerHudElements();
        BlockRenderLayerMap.putBlock(
                net.torrizo.uselessclient.content.UselessContent.uselishPortal,
                class_11515.field_60926);
        // The callback fires for each living entity renderer; only renderers that are class_1007
        // instances get a CosmeticLayer, and every other entity renderer is left unchanged.
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            if (renderer instanceof class_1007 playerRenderer) {
                helper.register(new CosmeticLayer((class_3883) playerRenderer));
            }
        });
        // Both listeners run at the end of every tick, in registration order. ExperimentRegistry is a
        // separate listener, so it still runs when onClientTick returns early for FastLaunch.
        ClientTickEvents.END_CLIENT_TICK.register(UselessClient::onClientTick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> net.torrizo.uselessclient.modules.ExperimentRegistry.tickModules());
        // Runs after every screen's init, so each new screen instance gets its own hooks:
        // CallOverlay is drawn after the screen has rendered, and a click reaches the screen only
        // when CallOverlay.mouseClicked returns false.
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.afterRender(screen).register((s, ctx, mx, my, d) ->
                    net.torrizo.uselessclient.modules.CallOverlay.render(ctx, mx, my, true));
            net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.allowMouseClick(screen).register((s, click) ->
                    !net.torrizo.uselessclient.modules.CallOverlay.mouseClicked(click.comp_4798(), click.comp_4799(), s.field_22789));
        });
        // Boolean.getBoolean is true only when the JVM system property uselessclient.audit equals
        // "true" ignoring case; the Mixin audit then runs once the client has started.
        if (Boolean.getBoolean("uselessclient.audit")) {
            ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
                org.spongepowered.asm.mixin.MixinEnvironment.getCurrentEnvironment().audit();
                LOGGER.info("Mixin audit finished");
            });
        }

        UselitePack.install();
        // Settings are written when the client stops, so module changes made during the session,
        // including modules disabled after a tick crash, are persisted then.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> Settings.save());
    }

    // Debug hooks driven by command files in the run directory
    private static final boolean testPressEnabled = Boolean.getBoolean("uselessclient.testPress");

    /**
     * Called every tick; runTestKeys runs first even when the press file is skipped. The press
     * file is read only with the testPress property set and field_1724 and field_1761 both
     * non-null. It is deleted before parsing, so a malformed file is consumed and only logged: an
     * empty file splits to one empty token, which is not "use", and Integer.parseInt("") throws
     * into the catch.
     */
    private static void runTestPress(class_310 client) {
        runTestKeys(client);
        java.nio.file.Path file = client.field_1697.toPath().resolve("useless-test-press.txt");
        if (testPressEnabled && client.field_1724 != null && client.field_1761 != null && java.nio.file.Files.exists(file)) {
            try {
                String[] parts = java.nio.file.Files.readString(file).trim().split("\\s+");
                java.nio.file.Files.delete(file);
                // A file containing just "use" calls method_2919 with the main hand and skips the
                // position parsing.
                if (parts[0].equals("use")) {
                    LOGGER.info("Test use -> {}", client.field_1761.method_2919(client.field_1724, class_1268.field_5808));
                    return;
                }
                // Otherwise the file holds "x y z [face]": "10 64 -3 up" gives position (10, 64,
                // -3) and the face named "up", while "10 64 -3" falls back to
                // class_2350.field_11043.
                class_2338 pos = new class_2338(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                class_2350 face = parts.length > 3 ? class_2350.method_10168(parts[3]) : class_2350.field_11043;
                class_3965 hit = new class_3965(class_243.method_24953(pos), face, pos, false);
                class_1269 result = client.field_1761.method_2896(client.field_1724, class_1268.field_5808, hit);
                LOGGER.info("Test press {} -> {}", pos, result);
            } catch (Exception e) {
                LOGGER.warn("Test press failed", e);
            }
        }
    }

    /**
     * Runs whenever the testPress property is set and the keys file exists, without needing
     * field_1724. One try wraps the loop and the file is already deleted, so an exception on one
     * line drops every line after it.
     */
    private static void runTestKeys(class_310 client) {
        java.nio.file.Path file = client.field_1697.toPath().resolve("useless-test-keys.txt");
        if (testPressEnabled && java.nio.file.Files.exists(file)) {
            try {
                java.util.List<String> lines = java.nio.file.Files.readAllLines(file);
                java.nio.file.Files.delete(file);
                for (String line : lines) {
                    String[] parts = line.trim().split("\\s+");
                    // "mod <id> on" enables and any other third token disables; an unknown id is
                    // ignored. A "mod" line with fewer than three tokens falls through to the
                    // checks below.
                    if (parts[0].equals("mod") && parts.length > 2) {
                        Module mod = ModuleManager.getModuleById(parts[1]);
                        if (mod != null) {
                            mod.setEnabled(parts[2].equals("on"));
                            // Saved after each toggle, so a scripted change survives even if the
                            // client is killed before the stopping hook runs.
                            Settings.save();
                            LOGGER.info("Test: mod {} -> {}", parts[1], mod.isEnabled());
                        }
                    } else if (parts[0].equals("chat")) {
                        // substring(4) removes the "chat" keyword from the trimmed line; a bare
                        // "chat" line passes an empty text.
                        client.field_1705.method_1743().method_1812(class_2561.method_43470(line.trim().substring(4).trim()));
                    } else if (client.field_1755 == null) {
                        LOGGER.warn("Test keys: no screen open for '{}'", line);
                    } else if (parts[0].equals("key")) {
                        int key = Integer.parseInt(parts[1]);
                        int mods = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
                        // The scancode is looked up from GLFW for the given key code; the same
                        // input is passed to method_25404, whose result is logged, and then to
                        // method_16803.
                        class_11908 input = new class_11908(key, GLFW.glfwGetKeyScancode(key), mods);
                        LOGGER.info("Test key {} mods {} -> {}", key, mods, client.field_1755.method_25404(input));
                        client.field_1755.method_16803(input);
                    } else if (parts[0].equals("char")) {
                        client.field_1755.method_25400(new class_11905(Integer.parseInt(parts[1]), 0));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Test keys failed", e);
            }
        }
    }

    // Comma-separated list of scripted UI screenshots, advanced one step per tick
    private static final String uiShotProperty = System.getProperty("uselessclient.uiShot");
    /**
     * Built lazily from the property on the first active tick; entries are trimmed only when read,
     * so "pause, hotbar" works.
     */
    private static java.util.List<String> uiShotQueue;
    /**
     * Counts ticks within the current entry and is reset to 0 whenever an entry is removed or a
     * step is retried.
     */
    private static int uiShotStep;
    /**
     * Never reset, so the 6000-tick and 2400-tick limits are budgets across the whole run rather
     * than per entry; it only grows while a wait condition is actually being checked.
     */
    private static int webWaitTicks;
    /**
     * Records whether the current web entry has already had its texture-ready rewind; cleared when
     * a screen entry is removed.
     */
    private static boolean webCosmeticsDone;

    /**
     * Does nothing, and does not advance the step, while the property is unset, while
     * method_18506() returns non-null, or while there is neither a screen nor a world.
     */
    private static void runUiShots(class_310 client) {
        if (uiShotProperty == null || client.method_18506() != null || (client.field_1755 == null && client.field_1687 == null)) {
            return;
        }
        if (uiShotQueue == null) {
            uiShotQueue = new java.util.ArrayList<>(java.util.List.of(uiShotProperty.split(",")));
        }
        uiShotStep++;
        // After the last entry is removed the step restarts at 0, so client.method_1592() is first
        // called on the 21st tick after the queue empties, and again on every tick after that.
        if (uiShotQueue.isEmpty()) {
            if (uiShotStep > 20) {
                client.method_1592();
            }
            return;
        }
        String name = uiShotQueue.get(0).trim();
        // Web entries (names starting with "web", not "discordweb") hold at step 1 by resetting to
        // 0 until WebUi is available; once 6000 waiting ticks have been spent in total, they
        // proceed anyway.
        if (name.startsWith("web") && uiShotStep == 1 && !net.torrizo.uselessclient.modules.WebUi.isAvailable()
                && webWaitTicks++ < 6000) {
            uiShotStep = 0;
            return;
        }
        if (name.equals("benchmark") || name.equals("rewind") || name.equals("pause")
                || name.equals("hotbar") || name.equals("uselish")) {
            // Without a world, step 1 hands "bench" and a callback that calls method_1507(null) to
            // method_41735().method_57784. Clamping keeps the step from returning to 1, so this is
            // done once, and the entry waits with no time limit until a world exists.
            if (client.field_1687 == null) {
                if (uiShotStep == 1) {
                    client.method_41735().method_57784("bench", () -> client.method_1507(null));
                }
                uiShotStep = Math.min(uiShotStep, 2);
                return;
            }
            // Uselish script: build the frame at step 100, count portal blocks at 140, screenshot
            // at 160, move into the frame at 170, screenshot the result at 520, and remove the
            // entry after 535. The server steps are skipped when method_1576() returns null.
            if (name.equals("uselish")) {
                class_1132 server = client.method_1576();
                if (uiShotStep == 100 && server != null) {
                    client.field_1690.field_1837 = false;
                    client.method_1507(null);
                    // The UUID is read on the client thread and the player is looked up again
                    // inside the task, because server.execute runs the lambda on the server
                    // thread.
                    java.util.UUID uuid = client.field_1724.method_5667();
                    server.execute(() -> {
                        class_3222 player = server.method_3760().method_14602(uuid);
                        class_3218 world = player.method_51469();
                        player.method_7336(class_1934.field_9220);
                        // 4x5 portal frame in front of the player, hollow inside
                        class_2338 origin = player.method_24515().method_10069(-1, 0, 4);
                        // x runs 0 to 3 and y runs 0 to 4, giving 20 cells: 14 border cells get
                        // field_10540 and the 2 by 3 interior gets field_10124.
                        for (int x = 0; x <= 3; x++) {
                            for (int y = 0; y <= 4; y++) {
                                boolean border = x == 0 || x == 3 || y == 0 || y == 4;
                                world.method_8501(origin.method_10069(x, y, 0),
                                        border ? class_2246.field_10540.method_9564()
                                                : class_2246.field_10124.method_9564());
                            }
                        }
                        // Moves the player to its own coordinates, keeping the position, and then
                        // sets yaw 0 and pitch -10.
                        player.method_5859(player.method_23317(), player.method_23318(), player.method_23321());
                        player.method_36456(0F);
                        player.method_36457(-10F);
                        // The offsets 1.5, 1.2 and 0.5 drop the item between the two interior
                        // columns, just above the bottom row of the frame, in the middle of the
                        // frame's block depth.
                        world.method_8649(new class_1542(world,
                                origin.method_10263() + 1.5, origin.method_10264() + 1.2, origin.method_10260() + 0.5,
                                new class_1799(net.torrizo.uselessclient.content.UselessContent.keyOfTheUseless)));
                        LOGGER.info("Uselish test: frame at {}", origin);
                    });
                } else if (uiShotStep == 140 && server != null) {
                    client.field_1724.method_36456(0F);
                    client.field_1724.method_36457(5F);
                    java.util.UUID uuid = client.field_1724.method_5667();
                    server.execute(() -> {
                        class_3222 player = server.method_3760().method_14602(uuid);
                        // The origin is recomputed from the player's current position, so it
                        // matches the frame only if the player has not moved since step 100.
                        class_2338 origin = player.method_24515().method_10069(-1, 0, 4);
                        int uselish = 0;
                        int nether = 0;
                        // The box spans origin offsets -2..5, -1..6 and -2..2, so it checks 8 by 8
                        // by 5 = 320 positions around the frame.
                        for (class_2338 p : class_2338.method_10097(origin.method_10069(-2, -1, -2), origin.method_10069(5, 6, 2))) {
                            class_2680 state = player.method_51469().method_8320(p);
                            if (state.method_27852(net.torrizo.uselessclient.content.UselessContent.uselishPortal)) {
                                uselish++;
                            } else if (state.method_27852(class_2246.field_10316)) {
                                nether++;
                            }
                        }
                        LOGGER.info("Uselish test: portal blocks uselish={} nether={}", uselish, nether);
                    });
                } else if (uiShotStep == 160) {
                    saveScreenshot(client, "uselish-portal");
                } else if (uiShotStep == 170 && server != null) {
                    java.util.UUID uuid = client.field_1724.method_5667();
                    server.execute(() -> {
                        class_3222 player = server.method_3760().method_14602(uuid);
                        class_2338 origin = player.method_24515().method_10069(-1, 0, 4);
                        // Places the player at origin + (1.5, 1, 0.5), which is the bottom of the
                        // frame opening; the screenshot at step 520 follows 350 ticks later.
                        player.method_5859(origin.method_10263() + 1.5, origin.method_10264() + 1, origin.method_10260() + 0.5);
                    });
                } else if (uiShotStep == 520) {
                    LOGGER.info("Uselish test: dimension {}", client.field_1687.method_27983().method_29177());
                    client.field_1724.method_36457(10F);
                    saveScreenshot(client, "uselish-world");
                } else if (uiShotStep > 535) {
                    uiShotQueue.remove(0);
                    uiShotStep = 0;
                }
                return;
            }
            // Hotbar script: select slot 0 at step 100 and slot 8 at 120, then take shots at steps
            // 121, 123 and 126, named hotbar-1, hotbar-3 and hotbar-6 by subtracting 120.
            if (name.equals("hotbar")) {
                if (uiShotStep == 100) {
                    client.field_1690.field_1837 = false;
                    client.method_1507(null);
                    client.field_1724.method_31548().method_61496(0);
                } else if (uiShotStep == 120) {
                    client.field_1724.method_31548().method_61496(8);
                } else if (uiShotStep == 121 || uiShotStep == 123 || uiShotStep == 126) {
                    saveScreenshot(client, "hotbar-" + (uiShotStep - 120));
                } else if (uiShotStep > 140) {
                    uiShotQueue.remove(0);
                    uiShotStep = 0;
                }
                return;
            }
            // Pause script: open class_433(true) at step 100, screenshot at 140 and remove the
            // entry after 150.
            if (name.equals("pause")) {
                if (uiShotStep == 100) {
                    client.method_1507(new class_433(true));
                } else if (uiShotStep == 140) {
                    saveScreenshot(client, name);
                } else if (uiShotStep > 150) {
                    uiShotQueue.remove(0);
                    uiShotStep = 0;
                }
                return;
            }
            // Only "rewind" and "benchmark" reach this point. The module is looked up for both,
            // but only the rewind branch uses it.
            net.torrizo.uselessclient.modules.RewindModule rewind =
                    ModuleManager.getModule(net.torrizo.uselessclient.modules.RewindModule.class);
            if (uiShotStep == 100) {
                if (name.equals("rewind")) {
                    rewind.setEnabled(true);
                } else {
                    ModuleManager.getModule(net.torrizo.uselessclient.modules.BenchmarkModule.class).requestStart();
                }
            }
            if (name.equals("rewind") && uiShotStep == 300) {
                rewind.saveClip();
                // Jumping to 840 means the rewind entry is removed 61 ticks after saveClip, while
                // a benchmark runs from step 100 until step 901.
                uiShotStep = 840;
            }
            if (uiShotStep > 900) {
                uiShotQueue.remove(0);
                uiShotStep = 0;
            }
            return;
        }
        // Screen entries open their screen at step 1, take the screenshot at 40 and are removed at
        // 46.
        if (uiShotStep == 1) {
            switch (name) {
                case "modmenu" -> client.method_1507(new ModMenuScreen(null));
                case "webmenu" -> client.method_1507(ScreenFactory.modsScreen(null));
                case "webfriends" -> client.method_1507(ScreenFactory.friendsScreen((class_437) null));
                case "webcosmetics" -> client.method_1507(ScreenFactory.cosmeticsScreen(null));
                case "webemotes" -> client.method_1507(ScreenFactory.emotesScreen(null));
                case "discordweb" -> client.method_1507(new MusicScreen(null, MusicScreen.StreamService.DISCORD));
                case "modsettings" -> {
                    ModMenuScreen menu = new ModMenuScreen(null);
                    client.method_1507(menu);
                    // The module's settings are shown after the menu has been set as the current
                    // screen.
                    menu.showMod(ModuleManager.getModule(AttackIndicatorModule.class));
                }
                case "hud" -> client.method_1507(new HudEditorScreen(null));
                case "multiplayer" -> client.method_1507(new class_500(new class_442()));
                case "options" -> client.method_1507(new class_429(new class_442(), client.field_1690));
                case "friends" -> client.method_1507(new FriendsScreen(null));
                // An anonymous screen with an empty title: "loading" draws the loading screen at a
                // fixed progress of 0.62, and "loadingstart" draws the splash instead.
                case "loading", "loadingstart" -> client.method_1507(new class_437(class_2561.method_43473()) {
                    @Override
                    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
                        if (name.equals("loading")) {
                            LoadingScreen.drawLoadingScreen(context, this.field_22789, this.field_22790,
                                    "Loading terrain", "Preparing spawn area", 0.62f);
                        } else {
                            LoadingScreen.drawSplash(context, this.field_22789, this.field_22790, 1.0f, 0.45f, 1.0f);
                        }
                    }
                });
                default -> {
                    // For "web:<path>", ScreenFactory.wrap gets the text after the prefix, a null
                    // parent and a supplier that builds a ModMenuScreen. Any other unknown name
                    // opens class_442.
                    if (name.startsWith("web:")) {
                        client.method_1507(ScreenFactory.wrap(name.substring(4), null, () -> new ModMenuScreen(null)));
                    } else {
                        client.method_1507(new class_442());
                    }
                }
            }
        } else if (uiShotStep == 39 && name.startsWith("web") && !webCosmeticsDone && webWaitTicks++ < 2400) {
            if (net.torrizo.uselessclient.modules.WebUi.isTextureReady()) {
                webCosmeticsDone = true;
                uiShotStep = 19;
            } else {
                uiShotStep = 38;
            }
        } else if (uiShotStep == 40) {
            saveScreenshot(client, name);
        } else if (uiShotStep > 45) {
            uiShotQueue.remove(0);
            uiShotStep = 0;
            webCosmeticsDone = false;
        }
    }

    /**
     * The framebuffer image is written inside the callback and closed by try-with-resources
     * whether writing succeeds or fails. Colons become dashes, so "web:foo" is saved as
     * ui-web-foo.png, and failures are only logged.
     */
    private static void saveScreenshot(class_310 client, String name) {
        java.nio.file.Path dir = client.field_1697.toPath().resolve("screenshots");
        class_318.method_1663(client.method_1522(), image -> {
            try (image) {
                java.nio.file.Files.createDirectories(dir);
                image.method_4314(dir.resolve("ui-" + name.replace(":", "-") + ".png"));
                LOGGER.info("UI shot {}", name);
            } catch (Exception e) {
                LOGGER.warn("UI shot failed", e);
            }
        });
    }

    /**
     * Latch that lets the violation screen below open at most once per process.
     */
    private static boolean disconnectShown;

    /**
     * While FastLaunch.isPendingShow() is true nothing below runs, including key handling and
     * module ticks. Otherwise the steps run in this fixed order every tick.
     */
    private static void onClientTick(class_310 client) {
        if (net.torrizo.uselessclient.modules.FastLaunch.isPendingShow()) {
            return;
        }
        runTestPress(client);
        KeybindReset.resetIfRequested();
        runUiShots(client);
        FlamePreset.onClientTick(client);
        if (net.torrizo.uselessclient.modules.MainMenuScreen.practiceStarted && client.field_1687 != null) {
            // The flag is cleared as soon as a world exists, so TitleAccelerator.close runs once
            // per set.
            net.torrizo.uselessclient.modules.MainMenuScreen.practiceStarted = false;
            TitleAccelerator.close();
        }
        // Checked every tick while permanently banned: in a world with a connection,
        // method_48296().method_10747 gets the kick text plus the ban message. With no world, any
        // open screen other than the anti-cheat screen is replaced by it, so it reappears whenever
        // something replaces it. In a world with no connection, nothing happens.
        if (AntiCheat.isPermanentlyBanned() && client.method_18506() == null) {
            if (client.field_1687 != null && client.method_1562() != null) {
                client.method_1562().method_48296().method_10747(
                        class_2561.method_43470("Kicked by Useless Anti-Cheat\n\n" + AntiCheat.getBanMessage()));
            } else if (client.field_1687 == null && client.field_1755 != null
                    && !net.torrizo.uselessclient.modules.ScreenFactory.isAntiCheat(client.field_1755)) {
                client.method_1507(net.torrizo.uselessclient.modules.ScreenFactory.antiCheatScreen(null));
            }
        }
        // Unlike the ban branch, this passes the current screen as the parent. It is skipped
        // entirely when noCheatTestPresent is set.
        if (!disconnectShown && AntiCheat.hasViolations() && !AntiCheat.noCheatTestPresent
                && client.method_18506() == null && client.field_1687 == null && client.field_1755 != null) {
            disconnectShown = true;
            client.method_1507(net.torrizo.uselessclient.modules.ScreenFactory.antiCheatScreen(client.field_1755));
        }
        TranslationManager.updateLanguage();
        InputTracker.resetHitCountIfIdle();
        NetworkSync.tick();
        EmoteManager.tick();
        VoiceChat.applySettings();
        net.torrizo.uselessclient.modules.CallOverlay.playCallSounds();
        // getPlayerState can return null, and the friends key is only checked when it does not.
        ClientSettings settings = getPlayerState();
        if (settings != null && settings.friendsKey.consumeClick()) {
            // The cast on null picks the friendsScreen overload that takes a class_437.
            client.method_1507(net.torrizo.uselessclient.modules.ScreenFactory.friendsScreen((class_437) null));
        }

        // Each true result of method_1436 opens the screen again. The HUD loop runs second, so
        // when both keys report presses in one tick, the HUD editor is the screen set last.
        while (menuKey.method_1436()) {
            client.method_1507(net.torrizo.uselessclient.modules.ScreenFactory.modsScreen(null));
        }
        while (hudKey.method_1436()) {
            client.method_1507(new HudEditorScreen(null));
        }

        // A RuntimeException from one module is logged and that module is disabled, so the loop
        // still reaches the modules after it. Other Throwables are not caught here.
        for (Module module : ModuleManager.getModules()) {
            if (module.isActive()) {
                try {
                    module.onTick();
                } catch (RuntimeException e) {
                    LOGGER.error("Mod {} crashed in tick, disabling it", module.moduleId, e);
                    module.setEnabled(false);
                }
            }
        }
    }

    /**
     * Looks up the ClientSettings module through ModuleManager; onClientTick treats a null result
     * as the module being absent.
     */
    public static ClientSettings getPlayerState() {
        return ModuleManager.getModule(ClientSettings.class);
    }
}
