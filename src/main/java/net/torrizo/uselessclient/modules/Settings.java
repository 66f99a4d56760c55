/*
 * Keeps module settings and global settings in one JSON file in the Fabric config directory, with
 * a global object and a mods object holding one entry per module id. load reads the file, falls
 * back to the numbered backups when it can't be parsed, and hands each module its entry. save
 * collects toJson from every module, rotates the backups and then writes the file. globalSettings
 * is the shared in-memory object behind getBoolean and setBoolean, and its changes reach disk only
 * on the next save. Only modules listed by ModuleManager.getModules() at the time of the call are
 * read or written.
 */
package net.torrizo.uselessclient.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Settings are stored as one versioned JSON file with rotating backups.
 */
public final class Settings {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path configFile = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("uselessclient.json");

    /**
     * load replaces this object with the file's global object, so a reference kept across a load
     * points to the old one.
     */
    public static JsonObject globalSettings = new JsonObject();
    private static final int BACKUP_COUNT = 3;
    /**
     * One minute: saves made closer together than this write no new backup.
     */
    private static final long BACKUP_INTERVAL_MS = 60 * 1000L;
    /**
     * Starts at 0, so the first rotation of a session runs whenever the file is readable.
     */
    private static long lastBackupTime;

    private Settings() {
    }

    private static Path backupPath(int index) {
        // Index 1 is the newest backup and BACKUP_COUNT (3) the oldest, for example
        // uselessclient.json.bak2.
        return configFile.resolveSibling("uselessclient.json.bak" + index);
    }

    @Nullable
    static JsonObject readJson(Path path) {
        try {
            JsonElement rootElement = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
            // Gives null for a missing or unreadable file, malformed JSON, an empty file (Gson
            // returns null) or a root that is not an object, such as an array; callers treat null
            // as damaged.
            return rootElement != null && rootElement.isJsonObject() ? rootElement.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static JsonObject childObject(JsonObject object, String key) {
        // A missing key or a non-object value gives a fresh empty object that is not attached to
        // the parent, so callers need no null checks.
        return object.get(key) instanceof JsonObject child ? child : new JsonObject();
    }

    public static void load() {
        // A missing file counts as the first start: FlamePreset.requestApply runs, and every
        // module gets defaults.
        boolean firstStart = !Files.exists(configFile);
        JsonObject root = new JsonObject();

        if (!firstStart) {
            JsonObject parsed = readJson(configFile);

            if (parsed == null) {
                // The millisecond suffix keeps earlier broken copies from being overwritten.
                Path brokenCopy = configFile.resolveSibling("uselessclient.json.broken-" +
                    System.currentTimeMillis()
                );

                try {
                    // The damaged file is moved aside before any restore; if the move fails, the
                    // backup search still runs.
                    Files.move(configFile, brokenCopy, StandardCopyOption.REPLACE_EXISTING);
                }
                catch (IOException e) {
                    UselessClient.LOGGER.error("Could not move broken {} aside", configFile, e);
                }

                // Tries .bak1 to .bak3 in order and stops at the first readable one, so the newest
                // good backup wins.
                for (int i = 1; i <= BACKUP_COUNT && parsed == null; i++) {
                    parsed = readJson(backupPath(i));
                    if (parsed != null) {
                        UselessClient.LOGGER.warn("{} was damaged (kept as {}), restored from {}",
                            configFile.getFileName(), brokenCopy.getFileName(), backupPath(i).getFileName()
                        );
                    }
                }
                if (parsed == null) {
                    UselessClient.LOGGER.error("{} was damaged (kept as {}) and no backup is readable, using defaults",
                        configFile.getFileName(), brokenCopy.getFileName()
                    );
                }
            }

            // A restored backup is not written back here; the next save writes it to the config
            // file.
            if (parsed != null) root = parsed;
        }
        else {
            FlamePreset.requestApply();
        }

        JsonObject modsObject = childObject(root, "mods");
        globalSettings = childObject(root, "global");

        // A module with a saved object reads it. A module with no saved entry is enabled if
        // isDefaultEnabled, and is otherwise left as it is.
        for (Module module : ModuleManager.getModules()) {
            try {
                if (modsObject.get(module.moduleId) instanceof JsonObject modSettings) {
                    module.fromJson(modSettings);
                }
                else if (module.isDefaultEnabled()) {
                    module.setEnabled(true);
                }
            }
            catch (RuntimeException e) {
                UselessClient.LOGGER.warn("Settings of mod {} are damaged, using defaults", module.moduleId, e);
            }
        }
    }

    /** Shifts the numbered backups and copies the readable current file to the first, at most once per interval. */
    private static void rotateBackups() {
        long now = System.currentTimeMillis();

        // Returns without touching lastBackupTime, so the interval is measured from the last
        // backup actually made.
        if (now - lastBackupTime < BACKUP_INTERVAL_MS) return;
        // A missing or damaged current file is never copied over the newest backup, which keeps
        // the backups usable by load.
        if (!Files.exists(configFile) || readJson(configFile) == null) return;

        lastBackupTime = now;

        try {
            // Shifts from the oldest end: .bak2 goes to .bak3, then .bak1 to .bak2, so no file is
            // overwritten before it has moved, and the old .bak3 is dropped.
            for (int i = BACKUP_COUNT; i > 1; i--) {
                if (Files.exists(backupPath(i - 1))) {
                    Files.move(backupPath(i - 1), backupPath(i),
                        StandardCopyOption.REPLACE_EXISTING
                    );
                }
            }

            Files.copy(configFile, backupPath(1), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            UselessClient.LOGGER.warn("Could not back up {}", configFile, e);
        }
    }

    public static void save() {
        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.add("global", globalSettings);

        JsonObject modsObject = new JsonObject();
        for (Module module : ModuleManager.getModules()) {
            modsObject.add(module.moduleId, module.toJson());
        }
        root.add("mods", modsObject);

        // Runs before the write, so .bak1 holds the previously saved content, not the content
        // being saved now.
        rotateBackups();

        // Write a temp file and move it over the config with an atomic move, so a crash mid write
        // only ever loses a temp copy and never the settings themselves.
        try {
            Path tmp = configFile.resolveSibling("uselessclient.json.tmp");
            Files.writeString(tmp, GSON.toJson(root), StandardCharsets.UTF_8);
            Files.move(tmp, configFile,
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE
            );
        } catch (IOException e) {
            UselessClient.LOGGER.error("Could not save {}", configFile, e);
        }
        // Runs whether or not the write above succeeded.
        ProfileManager.saveCurrent();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            // A missing key gives defaultValue; a value whose read throws, such as a nested
            // object, gives defaultValue too.
            return globalSettings.has(key) ? globalSettings.get(key).getAsBoolean() : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static void setBoolean(String key, boolean value) {
        // Changes memory only; the value is persisted on the next save.
        globalSettings.addProperty(key, value);
    }
}
