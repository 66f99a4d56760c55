/*
 * Starts one shared game per test JVM and gives tests what they need to drive it: ticks, key and
 * mouse input, world entry and exit, a settable local player and mining state, messages from web
 * pages, and captured standard output. client() starts the game lazily and every other helper goes
 * through it, so any helper can be the first call. use, on and set save a module's JSON into
 * touched before changing the module. restoreModules writes those saved states back and empties
 * the map; Restore runs it after each test, together with leaving the world and clearing the
 * rinku.present property.
 */
package net.torrizo.uselessclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import de.keksuccino.rinku.Rinku;
import de.keksuccino.rinku.RinkuBrowser;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.torrizo.uselessclient.mixin.MultiPlayerGameModeAccessor;
import net.torrizo.uselessclient.modules.Module;
import net.torrizo.uselessclient.modules.ModuleManager;
import net.torrizo.uselessclient.modules.Setting;
import org.cef.CefSettings;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The stand-in game every uselessclient test shares: started once per test JVM by the stand-in launcher, in target/test-game. */
public final class TestGame {
    /**
     * Made absolute when the class loads, so later changes of working directory do not move it; it
     * is wiped on the first client() call, so files written here last only for one JVM run.
     */
    public static final Path DIR = Path.of("target", "test-game").toAbsolutePath();
    /**
     * Null until the first start succeeds; it is assigned before the first tick, so the tick's own
     * client() call returns it instead of starting the game again.
     */
    private static class_310 client;
    /** The modules tests changed since the last restoreModules(), with their state before. */
    private static final Map<Module, JsonObject> touched = new LinkedHashMap<>();

    private TestGame() {}

    /** The client, started on first use as the start does it (mods found, entrypoints called, CLIENT_STARTED), then one tick. */
    public static synchronized class_310 client() {
        // Together with the synchronized method, this check stops two threads from both starting
        // the game; if the start throws, client stays null and the next call tries again in a
        // freshly wiped directory.
        if (client == null) {
            try {
                if (Files.exists(DIR)) {
                    // Files.walk lists a directory before its contents, so reverse order deletes
                    // children first and each directory is empty when its turn comes; the stream
                    // is closed to release directory handles.
                    try (Stream<Path> old = Files.walk(DIR)) {
                        old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    }
                }
                client = KnotClient.start(TestGame.class.getClassLoader(), DIR, "Player", false);
            } catch (IOException e) {
                // IO failures keep their cause as UncheckedIOException and anything else becomes
                // IllegalStateException, so callers need no throws clause.
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            tick(1);
        }
        return client;
    }

    /** Runs {@code n} client ticks (each with its frame) and returns the strings the last frame drew. */
    public static List<String> tick(int n) {
        // An n of zero or less runs no tick and only returns what the previous frame drew; each
        // pass calls client(), so the first tick in a JVM also starts the game.
        for (int i = 0; i < n; i++) {
            KnotClient.tick(client());
        }
        return class_332.frameStrings();
    }

    /** Ticks until {@code done} holds, failing after {@code seconds}. */
    public static void until(String what, BooleanSupplier done, int seconds) {
        // seconds * 1000L widens to long before multiplying, so large values cannot overflow an
        // int; for example, 10 sets the deadline 10,000 ms from now. The condition is tested
        // before any tick, so one that already holds returns at once without ticking.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); ) {
            // Once the deadline passes, the assertion fails the test with the what text instead of
            // letting it hang.
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            tick(1);
            try {
                // The short sleep gives work on other threads time to progress between polls.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and keeps the cause.
                throw new AssertionError(e);
            }
        }
    }

    /** A key press and release as the window reports them, a tick each; returns the strings the last frame drew. */
    public static List<String> press(int key) {
        // Press and release each get their own tick, so the game sees the key held for one tick
        // before it is let go.
        class_304.onKey(key, true);
        tick(1);
        class_304.onKey(key, false);
        return tick(1);
    }

    /** A left click at GUI coordinates on the open screen. */
    public static boolean click(double x, double y) {
        // field_1755 is read with no null check, so calling this with no screen open throws
        // NullPointerException; the boolean returned is the screen's own answer to the click.
        return client().field_1755.method_25402(new class_11909(x, y, new class_11910(0, 0)), false);
    }

    /** What the start's --world does: the integrated server, the world and the player in it. */
    public static void enterWorld() {
        KnotClient.joinWorld(client());
    }

    /** Back to the title screen with no world. */
    public static void leaveWorld() {
        // Clears the world, player and connection fields one by one and does not tick, so anything
        // the game does on the next tick happens only when the test ticks again.
        class_310 mc = client();
        mc.field_1687 = null;
        mc.field_1724 = null;
        mc.field_1692 = null;
        mc.field_1761 = null;
        mc.server = null;
        mc.networkHandler = null;
        mc.currentServerEntry = null;
        mc.method_1507(null);
    }

    /** The session's player, as the game's profile names it. */
    public static GameProfile profile() {
        // Built fresh on each call from the session's two values, passed in GameProfile's order
        // (UUID first, then name), so it always matches the running session.
        return new GameProfile(client().method_1548().method_44717(), client().method_1548().method_1676());
    }

    /** Puts a new {@link Player} in the world as the local player. */
    public static Player player() {
        // Replaces whatever player the client had; the new player takes whatever field_1687 holds
        // at that moment.
        Player player = new Player();
        client().field_1724 = player;
        return player;
    }

    /** The local player with states the stand-in keeps fixed made settable. */
    public static class Player extends class_746 {
        /**
         * All start false; dead is combined with the inherited check, while sneaking and gliding
         * replace it outright.
         */
        public boolean dead, sneaking, gliding;

        public Player() {
            super(client().field_1687, profile());
        }

        @Override
        public boolean method_29504() {
            // Combined with super by OR, so leaving dead false does not revive a player that the
            // inherited check already counts as dead.
            return dead || super.method_29504();
        }

        @Override
        public boolean method_5715() {
            return sneaking;
        }

        @Override
        public boolean method_6128() {
            return gliding;
        }
    }

    /** The game's interaction manager with the accessor MultiPlayerGameModeAccessor adds to it: mining when {@code destroying}. */
    public static class Mining extends class_636 implements MultiPlayerGameModeAccessor {
        /**
         * Plain fields read by the overrides below, so a test sets the mining state directly
         * without hitting any block.
         */
        public float progress;
        public boolean destroying;

        @Override
        public boolean method_2923() {
            // method_2923 and useless$isDestroying both report destroying, so the game's view and
            // the accessor's view always agree.
            return destroying;
        }

        @Override
        public float useless$destroyProgress() {
            return progress;
        }

        @Override
        public boolean useless$isDestroying() {
            return destroying;
        }
    }

    /** A mod jar: its fabric.mod.json and (empty) entries of the given names. */
    public static Path modJar(Path file, String modJson, String... entries) throws IOException {
        // Closing the ZipOutputStream finishes the archive and closes the file stream; each extra
        // entry is opened and left with no bytes, and the next putNextEntry or the close finishes
        // it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(modJson.getBytes(StandardCharsets.UTF_8));
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
            }
        }
        return file;
    }

    /** The module, its state noted first so that {@link #restoreModules()} puts it back. */
    public static <M extends Module> M use(Class<M> type) {
        M module = ModuleManager.getModule(type);
        // putIfAbsent keeps the first snapshot, so calling use twice in one test still restores
        // the state from before the first change.
        touched.putIfAbsent(module, module.toJson());
        return module;
    }

    /** The module switched on, its state noted first. */
    public static <M extends Module> M on(Class<M> type) {
        // use takes the snapshot before setEnabled runs; in the other order the enabled state
        // would be saved and restoreModules would leave the module on.
        M module = use(type);
        module.setEnabled(true);
        return module;
    }

    /** Sets the module's setting with that key, the module's state noted first. */
    @SuppressWarnings("unchecked")
    public static <T> void set(Module module, String key, T value) {
        // The snapshot comes first so restoreModules can undo the change. The lookup then takes
        // the first setting whose key matches and throws NoSuchElementException if none does; the
        // cast is unchecked, so T is not checked against the setting's type here.
        touched.putIfAbsent(module, module.toJson());
        ((Setting<T>) module.getSettings().stream().filter(s -> s.key.equals(key)).findFirst().orElseThrow()).setValue(value);
    }

    /** Puts the modules noted since the last call back as they were. */
    public static void restoreModules() {
        // Module::fromJson is called with each module and its snapshot in insertion order;
        // clearing afterwards makes a second call with no new changes do nothing.
        touched.forEach(Module::fromJson);
        touched.clear();
    }

    /** For {@code @ExtendWith}: after each test the noted modules are put back, the world left and web menus off again. */
    public static final class Restore implements AfterEachCallback {
        @Override
        public void afterEach(ExtensionContext context) {
            // Runs even when a test fails midway, so the next test starts with its modules put
            // back, no world and the property unset.
            restoreModules();
            leaveWorld();
            System.clearProperty("rinku.present");
        }
    }

    /** The newest page of the stand-in browser (Rinku). */
    public static RinkuBrowser page() {
        // Takes the last entry of Rinku.getBrowsers(); with no pages the index is -1 and get
        // throws.
        return Rinku.getBrowsers().get(Rinku.getBrowsers().size() - 1);
    }

    /** The newest page once its bundle has shown its first tab and the game has taken the page's "ready" and "ui". */
    public static RinkuBrowser shownPage() {
        RinkuBrowser page = page();
        // body[data-tab] has text only once the bundle has picked a tab; the wait allows up to 10
        // seconds.
        until("the web page's first tab", () -> page.text("body[data-tab]") != null, 10);
        tick(2);
        return page;
    }

    /** A click on the page's element, once the page shows it; then two ticks for the game to take what it sent. */
    public static void click(RinkuBrowser page, String selector) {
        // until calls page.click on every poll until it returns true or 10 seconds pass.
        until("an element " + selector, () -> page.click(selector), 10);
        tick(2);
    }

    /** Text typed into the page's field (or an option picked in its list), as {@link #click(RinkuBrowser, String)} does. */
    public static void type(RinkuBrowser page, String selector, String text) {
        until("a field " + selector, () -> page.type(selector, text), 10);
        tick(2);
    }

    /** A message of the page's script to the game: the console line {@code useless:<json>}, as the browser passes it on. */
    public static void fromPage(RinkuBrowser page, String json) {
        // Only the message text matters here: the prefix and the JSON joined together. The source
        // name and line are fixed values, and nothing ticks, so callers must tick before the game
        // reads it.
        Rinku.getClient().fireConsoleMessage(page, CefSettings.LogSeverity.LOGSEVERITY_INFO, "useless:" + json, "index.html", 1);
    }

    /** What the stand-in chat prints (on standard output) until closed, still passed on to standard output. */
    public static final class Chat implements AutoCloseable {
        /**
         * The stream that is current when the Chat is made; close puts that same stream back.
         */
        private final PrintStream out = System.out;
        private final ByteArrayOutputStream lines = new ByteArrayOutputStream();

        public Chat() {
            // Each byte goes through write(int) both to the original stream and into lines. The
            // PrintStream flushes automatically and encodes UTF-8, so toString decodes the
            // captured bytes the same way.
            System.setOut(new PrintStream(new FilterOutputStream(out) {
                @Override
                public void write(int b) throws IOException {
                    super.write(b);
                    lines.write(b);
                }
            }, true, StandardCharsets.UTF_8));
        }

        @Override
        public String toString() {
            // Returns everything captured since construction, not only what arrived since the last
            // call.
            return lines.toString(StandardCharsets.UTF_8);
        }

        @Override
        public void close() {
            // Only System.out is restored; the captured text can still be read through toString
            // afterwards.
            System.setOut(out);
        }
    }
}
