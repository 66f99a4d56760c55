/*
 * Makes ZIP backups of the current singleplayer world. onTick tracks the world path and triggers
 * startBackup for the bound key, the repeating schedule and leaving the world. startBackup
 * captures the culling settings and hands createBackup to a daemon thread, whose result returns to
 * chat through client.execute. createBackup writes a .zip.part, renames it, and culls older
 * backups only after a complete one.
 */
package net.torrizo.uselessclient.modules;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_5218;
import net.torrizo.uselessclient.UselessClient;

/**
 * Lokale Backups für Singleplayer-Welten: schreibt auf Knopfdruck (oder automatisch
 * beim Verlassen bzw. im Intervall) eine ZIP der ganzen Welt nach
 * .minecraft/backups/&lt;weltname&gt;/.
 */
public class WorldBackupModule extends Module {
    private final BooleanSetting saveOnLeave = addBooleanSetting("save_on_leave", "Save Backup on Leave", true);
    private final MouseBindSetting saveKey = addIntSetting("save_key", "Save Backup", -1);
    private final BooleanSetting scheduled = addBooleanSetting("scheduled", "Scheduled Backups", false);
    private final SliderSetting scheduleMinutes = (SliderSetting) addDoubleSettingWithTooltip("schedule_minutes", "Schedule Delay", 30, 5, 240, 5, " min").visibleWhen(scheduled::getValue);
    private final BooleanSetting cull = addBooleanSetting("cull", "Auto Cull Backups", true);
    private final SliderSetting minBackups = (SliderSetting) addDoubleSetting("min_backups", "Minimum Backups Before Culling", 5, 1, 50, 1).visibleWhen(cull::getValue);
    private final SliderSetting cullDays = (SliderSetting) addDoubleSettingWithTooltip("cull_days", "Cull Delay (days)", 14, 1, 365, 1, " days").visibleWhen(cull::getValue);

    /**
     * Non-null while a world is open; its change from non-null to null is what detects leaving.
     */
    private Path lastWorldPath;
    private long lastBackupMillis;

    public WorldBackupModule() {
        super("backups", "Backups", "Backups for your singleplayer world", () -> class_1802.field_8106, Category.UTILITY);
    }

    @Override
    public void onTick() {
        class_1132 server = client.method_1576();
        if (server != null) {
            Path worldPath = server.method_27050(class_5218.field_24188).normalize();
            // A different world restarts the schedule, so the first scheduled backup comes a full
            // delay after joining rather than right away.
            if (!worldPath.equals(lastWorldPath)) {
                lastWorldPath = worldPath;
                lastBackupMillis = System.currentTimeMillis();
            }
            if (saveKey.consumeClick()) startBackup(worldPath, "Manual");
            // Delay converted from minutes to ms, so 30 gives 1,800,000 ms; manual backups do not
            // reset this timer.
            if (scheduled.getValue() && System.currentTimeMillis() - lastBackupMillis > scheduleMinutes.getValue().doubleValue() * 60_000) {
                lastBackupMillis = System.currentTimeMillis();
                startBackup(worldPath, "Scheduled");
            }

        } else if (lastWorldPath != null) {
            // Welt wurde gerade verlassen - letzten Stand sichern, solange der Pfad noch existiert
            if (saveOnLeave.getValue()) startBackup(lastWorldPath, "Leave");
            // Cleared even when no backup is taken, so leaving is handled only once.
            lastWorldPath = null;
        }
    }

    private void sendChatMessage(String msg) {
        // Messages are dropped whenever client.field_1724 is null.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("§9[Useless] §f" + msg), true);
        }
    }

    private void startBackup(Path worldPath, String reason) {
        sendChatMessage("Attempting backup...");
        // Settings are read here on the ticking thread and passed in, so the worker never reads
        // settings itself.
        boolean cullEnabled = cull.getValue();
        int minimumBackups = minBackups.getIntValue();
        long cullMillis = (long) (cullDays.getValue().doubleValue() * 86_400_000L);
        Thread worker = new Thread(() -> {
            int result = createBackup(worldPath, reason, cullEnabled, minimumBackups, cullMillis);
            // 0 means a complete backup, a positive value counts skipped files, and -1 means the
            // archive could not be written.
            client.execute(() -> sendChatMessage(result == 0 ? "Backup success!" : result < 0 ?
                            "Backup has failed!" : "Backup incomplete (" + result
                            + " files could not be read) - old backups kept"));
        }, "Useless-Backup");
        // Daemon, so an unfinished backup does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Schreibt das Backup zuerst als .zip.part und benennt es danach in .zip um. Nicht
     * lesbare Dateien werden übersprungen, das Backup bekommt dann den Zusatz _incomplete.
     * Rückgabewert: Anzahl der übersprungenen Dateien bei Erfolg, -1 bei einem Abbruch
     * der Backup-Erstellung.
     */
    private static int createBackup(Path worldPath, String reason, boolean cull, int minBackups, long cullMillis) {
        String worldName = worldPath.getFileName().toString();
        // Backups liegen im backups-Ordner des Spielverzeichnisses
        Path backupDir = FabricLoader.getInstance().getGameDir().resolve("backups").resolve(worldName);
        // The timestamp pattern sorts lexicographically in time order, which the culling sort
        // below relies on.
        String baseName = worldName + "_" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")) + "_" + reason;
        Path inProgress = backupDir.resolve(baseName + ".zip.part");
        int skipped = 0;
        try {
            Files.createDirectories(backupDir);
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(inProgress));
                    Stream<Path> files = Files.walk(worldPath)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (Files.isDirectory(file)) continue;
                    // session.lock wird von Minecraft genutzt und muss nicht mit ins Backup
                    if (file.getFileName().toString().equals("session.lock")) continue;
                    // Entry names are relative to the world folder and use forward slashes, as ZIP
                    // paths do on every platform.
                    zip.putNextEntry(new ZipEntry(worldPath.relativize(file).toString().replace('\\', '/')));
                    try {
                        Files.copy(file, zip);
                    } catch (IOException e) {
                        skipped++;
                        UselessClient.LOGGER.warn("Backup: could not read {}: {}", worldPath.relativize(file), e.toString());
                    }
                    // Runs after a failed copy too, so the next entry can begin.
                    zip.closeEntry();
                }
            }
            Path finished = backupDir.resolve(baseName + (skipped > 0 ? "_incomplete" : "") + ".zip");
            // Renamed only after the stream is closed, so a .zip name appears only for a finished
            // archive; a leftover .part file is not matched by the .zip filter below.
            Files.move(inProgress, finished, StandardCopyOption.REPLACE_EXISTING);
            // Alte Backups nur aufräumen, wenn das neue vollständig ist
            if (cull && skipped == 0) {
                List<Path> oldBackups;
                try (Stream<Path> all = Files.list(backupDir)) {
                    // Reverse name order puts the newest backups first, since all names share the
                    // world prefix followed by the timestamp.
                    oldBackups = all.filter(file -> file.toString().endsWith(".zip")).sorted(Comparator.reverseOrder()).toList();
                }
                long now = System.currentTimeMillis();
                int kept = 0;
                for (Path old : oldBackups) {
                    // The first minBackups complete backups in this order are kept regardless of
                    // age; incomplete ones never use up that count, because && skips kept++ for
                    // them. Every other backup is deleted only when its modification time is older
                    // than cullMillis. With 5 and 14 days, a sixth complete backup that is 20 days
                    // old is deleted, while one that is 3 days old stays.
                    if (!old.getFileName().toString().endsWith("_incomplete.zip")
                            && kept++ < minBackups) continue;
                    if (now - Files.getLastModifiedTime(old).toMillis() > cullMillis) Files.deleteIfExists(old);
                }
            }
            UselessClient.LOGGER.info("World backup written: {}{}", finished, skipped > 0 ? " (" + skipped + " files skipped)" : "");
            return skipped;
        } catch (IOException e) {
            UselessClient.LOGGER.error("World backup failed", e);
            try {
                // Removes the partial archive, so failed attempts leave no .zip.part behind.
                Files.deleteIfExists(inProgress);
            } catch (IOException ignored) {
            }
            return -1;
        }
    }
}
