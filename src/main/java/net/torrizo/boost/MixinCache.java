package net.torrizo.boost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Datei-Cache fuer die von Fabric/Mixin umgewandelten Klassenbytes.
 *
 * <p>Dateiformat: MAGIC, Anzahl, dann je Eintrag Name (UTF), Laenge und Bytes.
 */
public final class MixinCache {

    /**
     * This is the first int of the file. A file starting with any other value is ignored on load
     * and overwritten on the next save.
     */
    private static final int MAGIC = 0x55424331;

    // Einmal gesetzt, bleibt der Cache fuer diesen Start aus.
    private static volatile boolean disabled;

    // Wird beim ersten put gesetzt; erst danach liefert get Treffer.
    private static volatile boolean warmed;

    private static File file;

    /**
     * Holds the entries read from the file. get removes each one on its first hit.
     */
    private static final Map<String, byte[]> loaded = new ConcurrentHashMap<>();
    /**
     * Holds bytes from put that are not saved yet. save removes only what it wrote.
     */
    private static final Map<String, byte[]> fresh = new ConcurrentHashMap<>();

    // Wird freigegeben, sobald load() fertig ist - auch wenn das Lesen fehlschlaegt.
    private static final CountDownLatch ready = new CountDownLatch(1);
    private static final AtomicInteger hits = new AtomicInteger();

    // Anzahl neu umgewandelter Klassen.
    private static final AtomicInteger misses = new AtomicInteger();

    /** Ob die Cache-Datei gelesen oder schon einmal geschrieben wurde. */
    private static volatile boolean hadFile;

    /** Ob gerade gespeichert wird. */
    private static volatile boolean saving;

    /** Zeitpunkt des letzten put, fuer das verzoegerte Speichern. */
    private static volatile long lastPut = System.nanoTime();

    private MixinCache() {}

    static void log(String text) {
        System.err.println("[useless-boost] " + text);
    }

    /**
     * Schaltet den Cache fuer diesen Start ab; Fabric arbeitet dann ganz normal weiter.
     */
    static void disable(String reason, Throwable problem) {
        disabled = true;
        log("aus (" + reason + ")" + (problem != null ? ": " + problem : "")
                + " - Minecraft laedt ganz normal");
    }

    static void init(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("keine Cache-Datei angegeben");
        }
        file = new File(path).getAbsoluteFile();
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        // Sofort im Hintergrund lesen - Minecraft kann parallel weiterladen.
        Thread loader = new Thread(MixinCache::load, "useless-boost-load");
        loader.setDaemon(true);
        loader.start();

        // At exit the shutdown hook writes whatever is still in fresh.
        Runtime.getRuntime().addShutdownHook(new Thread(MixinCache::save, "useless-boost-save"));

        // Neue Eintraege auch waehrend des Spiels speichern, sobald 6 Sekunden lang nichts dazukam.
        Thread later = new Thread(() -> {
            while (!disabled) {
                try {
                    Thread.sleep(3_000);
                } catch (InterruptedException alreadyOver) {
                    return;
                }
                // This is checked every 3 seconds, so a save runs 6 to 9 seconds after the last
                // put, and only if something new is waiting.
                if (fresh.isEmpty() || System.nanoTime() - lastPut <= 6_000_000_000L) {
                    continue;
                }
                save();
            }
        }, "useless-boost-save-later");
        later.setDaemon(true);
        later.start();
    }

    private static void load() {
        long begin = System.nanoTime();
        try {
            // hadFile stays false here, so save does not try to copy old entries.
            if (!file.isFile()) {
                log("noch kein Cache - dieser Start legt ihn an");
                return;
            }
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 1 << 20))) {
                if (in.readInt() != MAGIC) {
                    log("Cache-Datei hat falsches Format - wird neu angelegt");
                    return;
                }
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String name = in.readUTF();
                    // A negative length throws and ends up in the catch below.
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    loaded.put(name, bytes);
                }
            }
            hadFile = true;
            log(String.format("%d Klassen aus dem Cache geladen (%d ms)",
                    loaded.size(), (System.nanoTime() - begin) / 1_000_000));
        } catch (Throwable ouch) {
            // A partly read file is dropped completely, so get serves nothing from it.
            loaded.clear();
            log("Cache nicht lesbar (" + ouch + ") - wird neu angelegt");
        } finally {
            ready.countDown();
        }
    }

    /**
     * Liefert die gespeicherten Bytes zu einer Klasse oder null. Wartet hoechstens 30 Sekunden
     * auf das Lesen der Datei; jeder Eintrag wird nur einmal ausgegeben.
     */
    public static byte[] get(String name) {
        // Until the first put, get returns null at once and never waits on the latch.
        if (disabled || !warmed) {
            return null;
        }
        try {
            // A timeout switches the cache off for the rest of the run, and get, put and save then
            // return at once.
            if (!ready.await(30, TimeUnit.SECONDS)) {
                disable("Laden dauert zu lange", null);
                return null;
            }
            // Served entries are not in fresh. save still keeps them by copying them from the old
            // file, because packed does not contain them.
            byte[] bytes = loaded.remove(name);
            if (bytes != null) {
                hits.incrementAndGet();
                usedNames.put(name, Boolean.TRUE);
            }
            return bytes;
        } catch (Throwable ouch) {
            disable("get", ouch);
            return null;
        }
    }
    
    private static final Map<String, Boolean> usedNames = new ConcurrentHashMap<>();

    /**
     * Merkt sich frisch umgewandelte Bytes fuer das naechste Speichern.
     */
    public static void put(String name, byte[] bytes) {
        // warmed is set even for null bytes or a disabled cache.
        if (bytes == null || disabled) {
            warmed = true;
            return;
        }
        warmed = true;
        misses.incrementAndGet();
        fresh.put(name, bytes);
        lastPut = System.nanoTime();
    }

    /**
     * Schreibt die alten Eintraege der bisherigen Datei und die neuen in eine .tmp-Datei,
     * traegt danach die Anzahl ein und ersetzt die alte Datei.
     */
    private static synchronized void save() {
        // Both the background thread and the shutdown hook call this. synchronized together with
        // saving keeps two writes from overlapping.
        if (disabled || saving) {
            return;
        }
        if (fresh.isEmpty()) {
            report();
            return;
        }
        saving = true;
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Erst warten, bis load() fertig ist.
            ready.await(30, TimeUnit.SECONDS);

            // This is a snapshot: puts that arrive while the file is written are not in this file
            // and stay in fresh.
            Map<String, byte[]> packed = new ConcurrentHashMap<>(fresh);

            int count = 0;
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp), 1 << 20))) {
                out.writeInt(MAGIC);
                // The placeholder sits at byte offset 4, right after MAGIC, because the real count
                // is only known after both loops.
                out.writeInt(0); // Anzahl, wird unten nachgetragen

                // Alte Eintraege uebernehmen, sofern sie nicht neu vorliegen.
                if (hadFile && file.isFile()) {
                    try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), 1 << 20))) {
                        if (in.readInt() == MAGIC) {
                            int oldCount = in.readInt();
                            for (int i = 0; i < oldCount; i++) {
                                String name = in.readUTF();
                                byte[] bytes = new byte[in.readInt()];
                                in.readFully(bytes);
                                // A name present in packed is written only once, with the new
                                // bytes.
                                if (!packed.containsKey(name)) {
                                    write(out, name, bytes);
                                    count++;
                                }
                            }
                        }
                    } catch (EOFException erwischt) {
                        // Alte Datei abgeschnitten: die bis hierhin uebernommenen Eintraege bleiben.
                    }
                }
                for (Map.Entry<String, byte[]> entry : packed.entrySet()) {
                    write(out, entry.getKey(), entry.getValue());
                    count++;
                }
            }
            try (RandomAccessFile seek = new RandomAccessFile(tmp, "rw")) {
                // Offset 4 skips the four-byte MAGIC.
                seek.seek(4);
                seek.writeInt(count);
            }
            // Die alte Datei wird in einem Schritt ersetzt.
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

            // Nur die gespeicherten Eintraege entfernen; was inzwischen dazukam, bleibt fuer das naechste Mal.
            fresh.keySet().removeAll(packed.keySet());
            hadFile = true;

            // Andere mixin-*.bin-Dateien im selben Ordner entfernen.
            File[] old = file.getParentFile().listFiles((dir, fname) ->
                    fname.startsWith("mixin-") && fname.endsWith(".bin") && !fname.equals(file.getName()));
            if (old != null) {
                for (File ranorder : old) {
                    ranorder.delete();
                }
            }
            log(String.format("Cache gespeichert: %d Klassen (%d MB)", count, file.length() >> 20));
        } catch (Throwable ouch) {
            // fresh is left as it was, so the next save retries the same entries.
            tmp.delete();
            log("Cache nicht gespeichert: " + ouch);
        } finally {
            saving = false;
            report();
        }
    }

    /**
     * writeUTF accepts names up to 65535 bytes of modified UTF-8. A longer name throws and the
     * whole save is abandoned.
     */
    private static void write(DataOutputStream out, String name, byte[] bytes) throws IOException {
        out.writeUTF(name);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void report() {
        log(String.format("Treffer %d, neu umgewandelt %d", hits.get(), misses.get()));
    }
}
