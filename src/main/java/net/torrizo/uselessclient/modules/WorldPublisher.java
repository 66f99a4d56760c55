package net.torrizo.uselessclient.modules;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3521;

import org.jspecify.annotations.Nullable;

/** Wraps e4mc: publishing the singleplayer world and reading the public address from chat. */

public final class WorldPublisher {

    /**
     * Matches a full relay host such as "abc-12.eu.e4mc.link" inside a longer chat line.
     */
    private static final Pattern E4MC_PATTERN = Pattern.compile("([a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.e4mc\\.link)");

    private WorldPublisher() {}

    public static boolean isE4mcLoaded() {
        return FabricLoader.getInstance().isModLoaded("e4mc");
    }

    public static boolean isSingleplayerServerRunning() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.method_1496() && minecraft.method_1576() != null;
    }

    public static boolean isPublished() {
        class_1132 server = class_310.method_1551().method_1576();
        return server != null && server.method_3860();
    }

    private static volatile @Nullable String publicAddress;

    /** The e4mc relay address, already caught from chat; null when the world is not published. */
    public static @Nullable String getPublicAddress() {
        // A stored address is hidden once the world is no longer published.
        return isPublished() ? publicAddress : null;
    }

    public static String getWorldName() {
        class_1132 server = class_310.method_1551().method_1576();
        return server == null ? "" : server.method_27728().method_150();
    }

    /** Opens the singleplayer world on a free port and reports the result in chat. */
    public static boolean publishWorld() {
        class_310 minecraft = class_310.method_1551();
        class_1132 server = minecraft.method_1576();
        if (server == null) return false;

        // When the world is already open, this returns true and keeps the stored address.
        if (server.method_3860()) return true;

        // Cleared before opening, so an address from an earlier publish is not reported for this
        // one.
        publicAddress = null;
        int port = class_3521.method_15302();
        boolean published = server.method_3763(server.method_3790(), false, port);

        minecraft.field_1705.method_1743().method_1812(published
                ? class_2561.method_43470("§bUseless§f: World opened for friends"
                        + (isE4mcLoaded() ? ", getting a public address ..." : " (LAN only, port " + port + ")"))
                : class_2561.method_43471("commands.publish.failed"));
        minecraft.method_24288();
        return published;
    }

    /** Call this with each chat message to catch the e4mc.link address. */
    public static void capturePublicAddress(String text) {
        // The cheap contains check skips the regex for most chat lines.
        if (!text.contains("e4mc.link")) return;
        Matcher matcher = E4MC_PATTERN.matcher(text);
        if (matcher.find()) publicAddress = matcher.group(1);
    }

    public static void clearPublicAddress() { publicAddress = null; }
}
