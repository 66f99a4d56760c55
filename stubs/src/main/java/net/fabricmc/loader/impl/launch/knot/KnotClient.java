// Stand-in for Fabric's Knot launcher: loads the mods through the Knot class loader, calls their entrypoints and runs the stand-in client.
package net.fabricmc.loader.impl.launch.knot;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1132;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * {@code KnotClient [--gameDir run] [--username Player] [--accessToken 0] [--world] [--ticks N]}: without --ticks the client runs until it is asked
 * to stop; with N > 0 for N ticks; with 0 until standard input ends. Lines on standard input starting with '/' run as client
 * commands, other lines are chat.
 */
public final class KnotClient {
    private static final String END = "\0end";
    /** Keys pressed by a {@code !key} line, released after the next tick's END_CLIENT_TICK. */
    private static final java.util.Queue<Integer> RELEASE = new java.util.concurrent.ConcurrentLinkedQueue<>();
    /** The session's access token, as the launcher hands it to the game ("0" offline). */
    private static String accessToken = "0";
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("KnotClient");
    /** Screens whose render failed once: logged then, skipped in the log after. */
    private static final java.util.Set<Class<?>> FAILED_SCREENS = new java.util.HashSet<>();
    /** Frames rendered since {@link #second} began; each full second they become the client's frame rate. */
    private static int frames;
    private static long second = System.nanoTime();

    private KnotClient() {}

    public static void main(String[] args) throws Exception {
        Map<String, String> options = options(args);
        accessToken = options.getOrDefault("accessToken", accessToken);
        KnotClassLoader loader = new KnotClassLoader(KnotClient.class.getClassLoader(), "net.torrizo.");
        Thread.currentThread().setContextClassLoader(loader);
        loader.getDelegate().initializeTransformers();
        class_310 client = start(loader, Path.of(options.getOrDefault("gameDir", "run")),
                options.getOrDefault("username", "Player"), options.containsKey("world"));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (Exception ignored) {
                // End of input either way.
            }
            input.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long ticks = Long.parseLong(options.getOrDefault("ticks", "-1"));
        for (long tick = 0; !client.isStopRequested() && (ticks <= 0 || tick < ticks); tick++) {
            long begin = System.nanoTime();
            for (String line; (line = input.poll()) != null; ) {
                if (line.equals(END)) {
                    if (ticks == 0) {
                        client.method_1592();
                    }
                } else {
                    type(client, line);
                }
            }
            tick(client);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - begin) / 1_000_000));
        }
        stop(client);
        System.exit(0);
    }

    /** Steps 1-3 of the start: the mods found by {@code loader}, the client, its entrypoints, the title screen and CLIENT_STARTED. */
    public static class_310 start(ClassLoader loader, Path gameDir, String username, boolean world) throws Exception {
        FabricLoaderImpl fabric = FabricLoaderImpl.INSTANCE;
        fabric.load(loader, gameDir);
        System.out.println("[Knot] Loading " + fabric.getMods().size() + " mods: "
                + fabric.getMods().stream().map(FabricLoaderImpl.Mod::id).toList());
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        class_310 client = new class_310(fabric.getGameDir().toFile(),
                new class_320(username, uuid, accessToken, Optional.empty(), Optional.empty()));
        for (ModInitializer mod : fabric.createEntrypoints("main", ModInitializer.class)) {
            mod.onInitialize();
        }
        for (ClientModInitializer mod : fabric.createEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        // Fired once at launch with an empty anonymous class_7157 here; Fabric API fires it each
        // time the client joins a world, with that world's registries.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.class_7157() {});
        ClientCommandManager.setActiveDispatcher(dispatcher);
        client.method_1507(new class_442());
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        if (world) {
            joinWorld(client);
            // The sender is an empty anonymous PacketSender, so a JOIN listener cannot send
            // anything through it, unlike Fabric API, whose sender reaches the server.
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
        }
        return client;
    }

    /** --world: the integrated server, a world and the session's player in it, the camera on the player and no screen. */
    public static void joinWorld(class_310 client) {
        GameProfile profile = new GameProfile(client.method_1548().method_44717(), client.method_1548().method_1676());
        class_638 level = new class_638();
        client.server = new class_1132(client.field_1697.toPath().resolve("saves").resolve("world"), profile);
        client.field_1687 = level;
        client.field_1724 = new class_746(level, profile);
        client.field_1692 = client.field_1724;
        client.field_1761 = new class_636();
        client.networkHandler = new class_634();
        client.method_1507(null);
    }

    /**
     * One line of standard input: '/' lines run through the client command dispatcher, other lines are chat, except the
     * keyboard and mouse of the host: {@code !key <code>} presses and releases a key, {@code !type <text>} types characters
     * and {@code !click <x> <y>} clicks the open screen at GUI coordinates.
     */
    public static void type(class_310 client, String line) {
        String[] words = line.split(" ", 3);
        class_437 screen = client.field_1755;
        if (line.startsWith("!key ")) {
            int key = Integer.parseInt(words[1]);
            class_304.onKey(key, true);
            if (screen != null) {
                screen.method_25404(new class_11908(key, 0, 0));
            }
            RELEASE.add(key);
        } else if (line.startsWith("!type ") && screen != null) {
            line.substring(6).codePoints().forEach(c -> screen.method_25400(new class_11905(c, 0)));
        } else if (line.startsWith("!click ") && screen != null) {
            double[] at = numbers(line);
            click(screen, at[0], at[1], at.length > 2 ? (int) at[2] : 0, false);
        } else if (line.startsWith("!dclick ") && screen != null) {
            double[] at = numbers(line);
            click(screen, at[0], at[1], 0, false);
            click(screen, at[0], at[1], 0, true);
        } else if (line.startsWith("!drag ") && screen != null) {
            drag(screen, numbers(line));
        } else if (line.startsWith("!scroll ") && screen != null) {
            double[] at = numbers(line);
            screen.method_25401(at[0], at[1], 0, at[2]);
        } else if (line.startsWith("!web ")) {
            web(line.substring(5));
        } else if (line.startsWith("!drop ") && screen != null) {
            screen.method_29638(java.util.List.of(Path.of(line.substring(6)).toAbsolutePath()));
        } else if (line.startsWith("/")) {
            try {
                ClientCommandManager.getActiveDispatcher().execute(line.substring(1), new FabricClientCommandSource() {});
            } catch (CommandSyntaxException unknown) {
                // A line the client dispatcher rejects only prints this error here; with Fabric
                // API a command the client does not know is passed on to the server instead.
                client.field_1705.method_1743().method_1812(class_2561.method_43470("Unknown or incomplete command: " + line));
            }
        } else if (!line.isBlank()) {
            // Chat is only shown locally here; the game sends it to the server, and the message
            // comes back from there.
            client.field_1705.method_1743().method_1812(class_2561.method_43470("<" + client.method_1548().method_1676() + "> " + line));
        }
    }

    /** The numbers after the command word of a {@code !} line. */
    private static double[] numbers(String line) {
        return java.util.Arrays.stream(line.trim().split(" +")).skip(1).mapToDouble(Double::parseDouble).toArray();
    }

    /** A press and release of {@code button} at GUI coordinates, unless a listener stops the click; the second of a double click is {@code doubled}. */
    private static void click(class_437 screen, double x, double y, int button, boolean doubled) {
        class_11909 click = new class_11909(x, y, new class_11910(button, 0));
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, click)) {
            screen.method_25402(click, doubled);
            screen.method_25406(click);
        }
    }

    /** A left-button drag from {@code x1 y1} to {@code x2 y2}: the press, ten moves with their offsets, the release at the end. */
    private static void drag(class_437 screen, double[] at) {
        class_11909 press = new class_11909(at[0], at[1], new class_11910(0, 0));
        if (!ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, press)) {
            return;
        }
        screen.method_25402(press, false);
        double dx = (at[2] - at[0]) / 10, dy = (at[3] - at[1]) / 10;
        for (int step = 1; step <= 10; step++) {
            screen.method_25403(new class_11909(at[0] + dx * step, at[1] + dy * step, press.comp_4800()), dx, dy);
        }
        screen.method_25406(new class_11909(at[2], at[3], press.comp_4800()));
    }

    /**
     * {@code click <selector>} or {@code type <selector> <text>} on the newest open browser page (the open web screen's): HtmlUnit
     * has no layout, so elements are named by CSS selector; a selector with spaces is quoted ("..." or '...').
     */
    private static void web(String command) {
        String[] verb = command.split(" ", 2);
        String rest = verb.length > 1 ? verb[1].trim() : "";
        boolean quoted = rest.startsWith("\"") || rest.startsWith("'");
        int end = quoted ? rest.indexOf(rest.charAt(0), 1) : rest.indexOf(' ');
        String selector = verb[0].equals("click") && !quoted ? rest : end < 0 ? rest.substring(quoted ? 1 : 0) : rest.substring(quoted ? 1 : 0, end);
        String text = end < 0 ? "" : rest.substring(end + 1).trim();
        de.keksuccino.rinku.RinkuBrowser page = de.keksuccino.rinku.Rinku.getBrowsers().stream()
                .filter(b -> !b.isClosed()).reduce((older, newer) -> newer).orElse(null);
        boolean done = page != null && (verb[0].equals("click") ? page.click(selector) : verb[0].equals("type") && page.type(selector, text));
        if (!done) {
            System.out.println("[Knot] " + (page == null ? "no web page is open" : "no element of " + page.getURL() + " matches " + selector));
        }
    }

    /** Step 4: one client tick (queued tasks, the screen's tick, END_CLIENT_TICK) and one frame (HUD, screen). */
    public static void tick(class_310 client) {
        // START_CLIENT_TICK is never fired here, although the game fires it at the start of each
        // tick; the world and its entities are not ticked either.
        client.runTasks();
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        }
        if (client.field_1724 != null) {
            client.field_1724.field_6012++; // the player ages a tick, as the world's entity tick does
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        for (Integer key; (key = RELEASE.poll()) != null; ) {
            class_304.onKey(key, false);
        }
        // One frame is drawn per tick here, so the rate counter sees about 20 frames a second at
        // most, while the game renders frames independently of its 20 ticks a second.
        class_332.beginFrame();
        class_332 context = new class_332();
        if (client.field_1687 != null) {
            HudElementRegistry.renderAll(context, client.method_61966());
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            try {
                // The mouse is always at 0,0 and the partial tick is always 1.0 here; the game
                // passes the cursor position and the frame's progress between ticks.
                screen.method_25394(context, 0, 0, 1.0F);
                ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, 0, 0, 1.0F);
            } catch (RuntimeException e) {
                // In the game, an exception thrown while rendering a screen ends the run with a
                // crash report; here the loop keeps going.
                if (FAILED_SCREENS.add(screen.getClass())) {
                    LOGGER.error("Screen {} failed to render", screen.getClass().getName(), e);
                }
            }
        }
        frames++;
        if (System.nanoTime() - second >= 1_000_000_000L) {
            class_310.field_1738 = frames;
            frames = 0;
            second = System.nanoTime();
        }
    }

    /** Step 5: CLIENT_STOPPING, as the game fires it before it exits. */
    public static void stop(class_310 client) {
        // CLIENT_STOPPED and DISCONNECT are never fired here, while the game fires DISCONNECT when
        // it leaves a world and CLIENT_STOPPED after it has shut down.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    /** {@code --name value} pairs; a flag without a value (such as {@code --world}) maps to "true". */
    static Map<String, String> options(String[] args) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                boolean valued = i + 1 < args.length && !args[i + 1].startsWith("--");
                out.put(args[i].substring(2), valued ? args[++i] : "true");
            }
        }
        return out;
    }
}
