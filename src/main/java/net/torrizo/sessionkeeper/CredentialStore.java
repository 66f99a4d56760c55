/*
 * Keeps a single refresh token in memory and in a JSON file in the Fabric config directory. load
 * reads the file once and turns a missing, null or blank value into null. store updates memory
 * first and then rewrites the file, limiting it to owner read and write where POSIX permissions
 * are supported. clear empties memory and deletes the file. I/O problems are logged rather than
 * thrown, so callers keep working with the in-memory value.
 */
package net.torrizo.sessionkeeper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Der Refresh-Token des Microsoft-Accounts liegt hier.
 *
 * <p>Das ist das Einzige, was dauerhaft aufbewahrt werden muss: Mit ihm lässt sich
 * jederzeit eine frische Minecraft-Sitzung besorgen, ohne dass nochmals der
 * Browser geöffnet werden müsste.</p>
 */
@Environment(EnvType.CLIENT)
public final class CredentialStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * null means no token. It is never blank, because both load and store filter blank values.
     */
    private String refreshToken;

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("sessionkeeper-credentials.json");
    }

    public static CredentialStore load() {
        CredentialStore store = new CredentialStore();
        Path file = path();
        // A missing file gives an empty store, so hasToken is false.
        if (!Files.exists(file)) {
            return store;
        }

        try {
            // Gson returns null for an empty file, hence the o != null check. Text that is not a
            // JSON object throws a RuntimeException, which the catch below absorbs.
            JsonObject o = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            if (o != null && o.has("refreshToken") && !o.get("refreshToken").isJsonNull()) {
                String value = o.get("refreshToken").getAsString();
                store.refreshToken = value.isBlank() ? null : value;
            }
        } catch (IOException | RuntimeException e) {
            // Any failure leaves refreshToken null, because it is assigned only after the value
            // was read.
            SessionKeeperClient.LOG.warn("Could not read the saved sign-in", e);
        }
        return store;
    }

    public boolean hasToken() {
        return refreshToken != null;
    }

    public String refreshToken() {
        return refreshToken;
    }

    /** Speichert einen neuen Token; leere Werte werden ignoriert. */
    public void store(String newRefreshToken) {
        // A null or blank token keeps the previous one and leaves the file untouched. This matters
        // when a refresh response carries no new refresh token.
        if (newRefreshToken == null || newRefreshToken.isBlank()) {
            return;
        }
        // Memory is updated before writing. If the write fails, the new token lives only until
        // restart, after which the old file is read again.
        this.refreshToken = newRefreshToken;

        Path file = path();
        try {
            Files.createDirectories(file.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("refreshToken", newRefreshToken);
            // load reads only refreshToken, so this extra field is ignored on the way back in.
            o.addProperty("_note", "Treat this file like your password. Do not share it, "
                    + "do not put it in screenshots, do not ship it inside a modpack.");
            Files.writeString(file, GSON.toJson(o), StandardCharsets.UTF_8);
            restrictPermissions(file);
        } catch (IOException e) {
            SessionKeeperClient.LOG.error("Could not save the sign-in", e);
        }
    }

    public void clear() {
        // Memory is cleared first, so hasToken is false for this run even if deleting the file
        // fails. A file that survives is loaded again on the next start.
        this.refreshToken = null;
        try {
            Files.deleteIfExists(path());
        } catch (IOException e) {
            SessionKeeperClient.LOG.warn("Could not delete the saved sign-in", e);
        }
    }

    /** Auf Betriebssystemen mit POSIX-Rechten: nur der eigene Benutzer darf lesen. */
    private static void restrictPermissions(Path file) {
        try {
            Files.setPosixFilePermissions(file, Set.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE));
        } catch (IOException | UnsupportedOperationException e) {
            SessionKeeperClient.LOG.debug("Could not set file permissions: {}", e.toString());
        }
    }
}
