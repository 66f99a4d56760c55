package net.torrizo.uselessclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_746;

/** The stand-in game every uselessclient test shares: started once per test JVM by the stand-in launcher, in target/test-game. */
public final class TestGame {
    public static final Path DIR = Path.of("target", "test-game").toAbsolutePath();
    private static class_310 client;

    private TestGame() {}

    /** The client, started on first use as the start does it (mods found, entrypoints called, CLIENT_STARTED), then one tick. */
    public static synchronized class_310 client() {
        if (client == null) {
            try {
                if (Files.exists(DIR)) {
                    try (Stream<Path> old = Files.walk(DIR)) {
                        old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    }
                }
                client = KnotClient.start(TestGame.class.getClassLoader(), DIR, "Player", false);
            } catch (IOException e) {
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
        for (int i = 0; i < n; i++) {
            KnotClient.tick(client());
        }
        return class_332.frameStrings();
    }

    /** Ticks until {@code done} holds, failing after {@code seconds}. */
    public static void until(String what, BooleanSupplier done, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            tick(1);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A left click at GUI coordinates on the open screen. */
    public static boolean click(double x, double y) {
        return client().field_1755.method_25402(new class_11909(x, y, new class_11910(0, 0)), false);
    }

    /** What the start's --world does: the integrated server, the world and the player in it. */
    public static void enterWorld() {
        class_310 mc = client();
        GameProfile profile = new GameProfile(mc.method_1548().method_44717(), mc.method_1548().method_1676());
        class_638 level = new class_638();
        mc.server = new class_1132(DIR.resolve("saves").resolve("world"), profile);
        mc.field_1687 = level;
        mc.field_1724 = new class_746(level, profile);
        mc.field_1692 = mc.field_1724;
        mc.field_1761 = new class_636();
        mc.networkHandler = new class_634();
        mc.method_1507(null);
    }

    /** Back to the title screen with no world. */
    public static void leaveWorld() {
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
}
