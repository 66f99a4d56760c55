package net.torrizo.sessionkeeper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Einstellungen aus {@code config/sessionkeeper.json}.
 *
 * <p>Die Datei wird beim Laden mit allen (bereinigten) Werten neu geschrieben.</p>
 */
@Environment(EnvType.CLIENT)
public final class SessionConfig {

    /** Client-ID des Minecraft-Launchers. */
    public static final String LAUNCHER_CLIENT_ID = "LAUNCHER_CLIENT_ID_PLACEHOLDER";

    /** Vorgabe: die Client-ID des Launchers. */
    public static final String DEFAULT_CLIENT_ID = LAUNCHER_CLIENT_ID;

    /** Alternative Client-ID einer eigenen Azure-Anwendung; nicht Vorgabe. */
    public static final String CODINGBRUEDER_CLIENT_ID = "AZURE_CLIENT_ID_PLACEHOLDER";

    /**
     * Pretty printing keeps the rewritten file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;

    /** Azure-Client-ID für die Anmeldung. Leer lassen für die des Launchers. */
    public String clientId = DEFAULT_CLIENT_ID;

    /** Token wird erneuert, sobald weniger als so viele Minuten bis zum Ablauf übrig sind. */
    public int refreshBeforeMinutes = 30;

    /** Wie oft nachgesehen wird, obs Zeit zum Erneuern ist. */
    public int checkIntervalSeconds = 60;

    /** Meldungen im Chat statt nur ins Log. */
    public boolean notifyInChat = true;

    /** Auch melden, wenn alles in Ordnung war (nicht nur bei Fehlern). */
    public boolean notifyOnSuccess = true;

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("sessionkeeper.json");
    }

    /**
     * Gson fills a default-constructed instance, so keys missing from the file keep the defaults
     * set above.
     */
    public static SessionConfig load() {
        Path file = path();
        SessionConfig config = new SessionConfig();

        if (Files.exists(file)) {
            try {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                SessionConfig gelesen = GSON.fromJson(json, SessionConfig.class);
                // Gson returns null for empty input, for example an empty file. The defaults then
                // stay.
                if (gelesen != null) {
                    config = gelesen;
                }
            } catch (IOException | RuntimeException e) {
                SessionKeeperClient.LOG.warn("sessionkeeper.json is broken, using defaults", e);
            }
        }

        // Runs before save(), so clamped values are what end up on disk.
        config.sanitise();
        // Auch beim ersten Lauf schreiben, damit die Vorgaben sichtbar sind.
        config.save();
        return config;
    }

    private void sanitise() {
        // Eine leere Client-ID fällt auf die Vorgabe zurück.
        if (clientId == null || clientId.isBlank()) {
            clientId = DEFAULT_CLIENT_ID;
        }
        // Trimmed after the blank check. Example: " abc " becomes "abc".
        clientId = clientId.trim();

        // Range 5 to 720 minutes. Example: 0 becomes 5 and 1000 becomes 720.
        refreshBeforeMinutes = Math.clamp(refreshBeforeMinutes, 5, 720);
        // Range 15 to 3600 seconds, so the scheduler's delay is never zero or negative.
        checkIntervalSeconds = Math.clamp(checkIntervalSeconds, 15, 3600);
    }

    public void save() {
        try {
            Path file = path();
            Files.createDirectories(file.getParent());
            // Writes every public field, including ones the file did not have.
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            SessionKeeperClient.LOG.warn("Could not write sessionkeeper.json", e);
        }
    }
}
