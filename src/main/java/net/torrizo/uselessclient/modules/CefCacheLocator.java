package net.torrizo.uselessclient.modules;

import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;
import net.torrizo.uselessclient.UselessClient;

import org.cef.CefApp;

/**
 * Static helpers that pick a browser cache directory not locked by another running game and report
 * a browser start failure once.
 */
public final class CefCacheLocator {
    private static boolean reported;

    private CefCacheLocator() {}

    /**
     * Returns preferred when it is free; otherwise the first free of rinku-cef-cache,
     * rinku-cef-cache-2 up to -8 under the game directory; if all eight are locked, preferred is
     * returned anyway.
     */
    public static Path resolveFreeCacheDir(Path preferred) {
        try {
            if (!isCacheLocked(preferred)) return preferred;
            var gameDir = FabricLoader.getInstance()
                    .getGameDir().toAbsolutePath();
            for (int i = 1; i <= 8; i++) {
                var candidate = gameDir.resolve(i == 1 ? "rinku-cef-cache" : "rinku-cef-cache-" + i);
                if (!isCacheLocked(candidate)) {
                    UselessClient.LOGGER.warn(
                            "Rinku browser data {} is in use by another running game - using {} for this instance",
                            preferred, candidate);
                    return candidate;
                }
            }
            return preferred;
        } catch (Throwable t) {
            // Never let the locator itself block startup; fall back to the preferred directory.
            return preferred;
        }
    }

    static boolean isCacheLocked(Path cacheDir) {
        // Chromium marks a profile in use with a SingletonLock symlink or a held lockfile.
        var singletonLock = cacheDir.resolve("SingletonLock");
        // The lockfile is checked only when there is no symlink; an unreadable or malformed link
        // counts as unlocked.
        if (Files.isSymbolicLink(singletonLock)) {
            try {
                return isLockOwnerAlive(Files.readSymbolicLink(singletonLock).toString());
            } catch (Exception e) {
                return false;
            }
        }
        var lockfile = cacheDir.resolve("lockfile");
        if (Files.isRegularFile(lockfile)) {
            try (var channel = FileChannel.open(lockfile,
                    StandardOpenOption.READ,
                    StandardOpenOption.WRITE)) {
                // The file could be opened - nobody holds the profile.
                return false;
            } catch (Exception e) {
                // Any failure, including a missing permission, counts as locked.
                return true;
            }
        }
        return false; // no lock present
    }

    // The lock symlink points to `<hostname>-<pid>`; a live process with another
    // pid than ours holds the profile.
    static boolean isLockOwnerAlive(String lockTarget) {
        // lastIndexOf keeps dashes inside the hostname from breaking the parse, e.g.
        // "my-host-4211" gives 4211.
        int dash = lockTarget.lastIndexOf('-');
        if (dash < 0) return false;
        long pid;
        try {
            pid = Long.parseLong(lockTarget.substring(dash + 1));
        } catch (NumberFormatException e) {
            return false;
        }
        // A lock held by this process is not a conflict.
        if (pid == ProcessHandle.current().pid()) return false;
        // A pid with no visible process, or a dead one, counts as free.
        return ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
    }

    // Shows a one-time toast when the embedded browser failed to initialise.
    public static void showCefFailureMessage(class_310 client) {
        if (reported) return;
        try {
            if (CefApp.getState() != CefApp.CefAppState.INITIALIZATION_FAILED) return;
        } catch (Throwable t) {
            return; // JCEF unavailable - nothing to report
        }
        // Set only after the state check, so an earlier call made before any failure does not
        // suppress the later message.
        reported = true;
        class_370.method_1990(
                client.method_1566(),
                class_370.class_9037.field_47588,
                class_2561.method_43470("Web menu could not start"),
                class_2561.method_43470("The built-in browser failed to start - showing the classic menu. Restart the game to get the web menu back."));
    }
}
