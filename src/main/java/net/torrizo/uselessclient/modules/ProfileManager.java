package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.torrizo.uselessclient.UselessClient;

/**
 * Profile: Jede Datei in config/uselessclient-profiles/ enthält einen vollständigen Zustand
 * aller Mods (an/aus, alle Einstellungen, Favoriten). Mods ohne Eintrag fallen auf ihren
 * Standard zurück.
 *
 * Alles läuft über JsonObject.
 */
public final class ProfileManager {

    /** Präfix des Austauschformats. */
    public static final String FORMAT_PREFIX = "USELESS1:";

    /**
     * Files are pretty-printed. The exchange format uses compact toString instead.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.GsonBuilder().setPrettyPrinting().create();
    private static final java.nio.file.Path PROFILES_DIR = net.fabricmc.loader.api.FabricLoader.getInstance()
            .getConfigDir().resolve("uselessclient-profiles");

    /** Mods, deren Zustand weder in Profilen gespeichert noch von ihnen verändert wird. */
    private static final java.util.Set<Class<? extends Module>> NON_PROFILE_MODULES =
            java.util.Set.of(ClientSettings.class, CosmeticsModule.class);

    private ProfileManager() {}

    public static String getCurrentProfile() {
        try {
            // A missing or unreadable entry yields "Default". A stored name is sanitized before
            // use.
            return Settings.globalSettings.has("profile") ? sanitizeName(Settings.globalSettings.get("profile").getAsString()) : "Default";
        } catch (RuntimeException e) { return "Default"; }
    }

    /**
     * The name is used exactly as passed, with ".json" appended.
     */
    private static java.nio.file.Path profileFile(String name) { return PROFILES_DIR.resolve(name + ".json"); }

    /** Nur Buchstaben, Zahlen, Leerzeichen, Unterstriche und Bindestriche – max. 32 Zeichen. */
    public static String sanitizeName(String raw) {
        // Example: " My/Profile! " becomes "MyProfile". Input made only of removed characters or
        // spaces becomes "Profile".
        String name = raw.replaceAll("[^A-Za-z0-9 _\\-]", "").trim();
        // Trimmed again so a cut in the middle of the text leaves no trailing space.
        if (name.length() > 32) name = name.substring(0, 32).trim();
        return name.isEmpty() ? "Profile" : name;
    }

    /** Hängt für Duplikate eine Zahl an ("Profil 2", "Profil 3", ...). */
    public static String uniqueProfileName(String base) {
        String name = sanitizeName(base);
        String result = name;
        int counter = 2;
        // The comparison ignores case, so "default" collides with "Default".
        while (profileExists(result)) {
            String suffix = " " + counter;
            // The base is shortened so base plus suffix stays within 32 characters. A 32-character
            // base with " 2" keeps its first 30 characters.
            result = name.substring(0, Math.min(name.length(), 32 - suffix.length())).trim() + suffix;
            counter++;
        }
        return result;
    }

    public static boolean profileExists(String name) {
        return listProfiles().stream().anyMatch(existing -> existing.equalsIgnoreCase(name));
    }

    public static java.util.List<String> listProfiles() {
        java.util.List<String> profiles = new java.util.ArrayList<>();
        if (java.nio.file.Files.isDirectory(PROFILES_DIR))
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(PROFILES_DIR)) {
                files.map(path -> path.getFileName().toString()).filter(name -> name.endsWith(".json"))
                        .forEach(name -> profiles.add(name.substring(0, name.length() - ".json".length())));
            } catch (java.io.IOException ignored) {}
        // The current profile is always listed, even before its file exists.
        if (profiles.stream().noneMatch(name -> name.equals(getCurrentProfile()))) profiles.add(getCurrentProfile());
        profiles.sort(String.CASE_INSENSITIVE_ORDER);
        return profiles;
    }

    private static boolean isSavedModule(Module module) {
        // Matches the exact class only, so subclasses of these mods are still saved.
        return !NON_PROFILE_MODULES.contains(module.getClass());
    }

    public static JsonObject createSnapshot() {
        JsonObject mods = new JsonObject();
        for (Module module : ModuleManager.getModules())
            if (isSavedModule(module)) mods.add(module.moduleId, module.toJson());
        JsonObject profile = new JsonObject();
        profile.addProperty("version", 1);
        profile.add("mods", mods);
        return profile;
    }

    /** Setzt den Live-Zustand auf die Werte eines Profils (fehlende Einträge = Standard). */
    public static void applySnapshot(JsonObject profile) {
        // A missing or non-object "mods" entry counts as empty, so every mod gets its defaults.
        JsonObject mods = profile.get("mods") instanceof JsonObject object ? object : new JsonObject();
        for (Module module : ModuleManager.getModules()) {
            if (!isSavedModule(module)) continue;
            // erst alles auf Standard zurücksetzen
            module.resetSettings();
            if (module instanceof HudModule hud) hud.resetPosition();
            try {
                if (mods.get(module.moduleId) instanceof JsonObject entry) module.fromJson(entry);
                else module.setEnabled(module.isDefaultEnabled()); // fehlt im Profil -> Standard
            } catch (RuntimeException e) {
                // The loop continues with the next mod. This mod keeps its reset state plus
                // whatever was read before the failure.
                UselessClient.LOGGER.warn("Profile settings of mod {} are damaged, using defaults", module.moduleId, e);
            }
        }
    }

    public static void saveCurrent() {
        writeProfile(getCurrentProfile(), createSnapshot());
    }

    /** Atomar (Temp-Datei → Umbenennen), damit ein Absturz nie ein halbgeschriebenes Profil hinterlässt. */
    private static boolean writeProfile(String name, JsonObject profile) {
        // The temp file sits in the same directory as the target so the move can be atomic. If
        // ATOMIC_MOVE is not possible, an IOException is thrown and handled below.
        java.nio.file.Path temporary = PROFILES_DIR.resolve(name + ".json.tmp");
        try {
            java.nio.file.Files.createDirectories(PROFILES_DIR);
            java.nio.file.Files.writeString(temporary, GSON.toJson(profile), java.nio.charset.StandardCharsets.UTF_8);
            java.nio.file.Files.move(temporary, profileFile(name),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (java.io.IOException e) {
            UselessClient.LOGGER.error("Could not save profile {}", name, e);
            // Removes the partial temp file. The previous profile file stays unchanged.
            try { java.nio.file.Files.deleteIfExists(temporary); } catch (java.io.IOException ignored) {}
            return false;
        }
    }

    /**
     * Wendet eine Änderung auf alle gespeicherten Profile außer dem aktuellen an und speichert sie.
     * Unlesbare Profile werden übersprungen.
     */
    static void forEachProfile(java.util.function.Consumer<JsonObject> mutation) {
        for (String name : listProfiles()) {
            // The current profile is skipped because its state lives in the mods and is written by
            // saveCurrent.
            if (name.equals(getCurrentProfile())) continue;
            JsonObject profile = readProfile(name);
            if (profile == null) continue;
            mutation.accept(profile);
            writeProfile(name, profile);
        }
    }

    private static @org.jspecify.annotations.Nullable JsonObject readProfile(String name) {
        try {
            // A missing file, unreadable JSON or a non-object top level all return null.
            return GSON.fromJson(java.nio.file.Files.readString(profileFile(name), java.nio.charset.StandardCharsets.UTF_8), JsonElement.class) instanceof JsonObject profile ? profile : null;
        } catch (java.io.IOException | RuntimeException e) { return null; }
    }

    private static void setCurrentProfile(String name) { Settings.globalSettings.addProperty("profile", name); }

    /** Speichert das Live-Profil und wechselt dann um. Keine Datei -> leeres Profil = Standard aller Mods. */
    public static boolean loadProfile(String name) {
        // Already current: nothing is saved or applied.
        if (name.equals(getCurrentProfile())) return true;
        JsonObject profile = readProfile(name);
        // Nicht existente Datei = leeres Standard-Profil; vorhandene, aber kaputte Datei bleibt
        // ungeladen und unangetastet
        if (profile == null && java.nio.file.Files.exists(profileFile(name))) {
            UselessClient.LOGGER.error("Profile {} could not be read - not switching (file left untouched)", name);
            return false;
        }
        // The live state is saved before it is overwritten. Otherwise unsaved changes of the old
        // profile would be lost.
        saveCurrent();
        applySnapshot(profile == null ? new JsonObject() : profile);
        setCurrentProfile(name);
        Settings.save();
        return true;
    }

    /** Legt ein neues Profil an und wechselt darauf; Duplikate bekommen eine Zahl angehängt. */
    public static String createProfile(String raw, boolean copyCurrent) {
        // No file is written for the new name here. It appears with the next saveCurrent, and
        // until then listProfiles adds it as current.
        String name = uniqueProfileName(raw);
        saveCurrent();
        // With copyCurrent, the live state is kept as the new profile's starting point. Otherwise
        // every mod gets its defaults.
        if (!copyCurrent) applySnapshot(new JsonObject());
        setCurrentProfile(name);
        Settings.save();
        return name;
    }

    /** Wechselt zuerst auf ein verbleibendes Profil, BEVOR die Datei entfernt wird. */
    public static void deleteProfile(String name) {
        java.util.List<String> profiles = listProfiles();
        // The last remaining profile is never deleted.
        if (profiles.size() <= 1) return;
        if (name.equals(getCurrentProfile())) {
            // The list is sorted, so this picks the alphabetically first other profile.
            String next = profiles.stream().filter(p -> !p.equals(name)).findFirst().orElseThrow();
            if (!loadProfile(next)) return; // Wechsel fehlgeschlagen: nichts löschen
        }
        try { java.nio.file.Files.deleteIfExists(profileFile(name)); } catch (java.io.IOException ignored) {}
    }

    /** Liefert den (bereinigten) neuen Namen oder den alten bei Fehlschlag oder vorhandenem Namen. */
    public static String renameProfile(String oldName, String requestedName) {
        String newName = sanitizeName(requestedName);
        // A rename that only changes case returns oldName. The existence check also ignores case.
        if (newName.equalsIgnoreCase(oldName) || profileExists(newName)) return oldName;
        // The current profile is read from the live state, because its file may be older than that
        // state.
        JsonObject data = oldName.equals(getCurrentProfile()) ? createSnapshot() : readProfile(oldName);
        // If the file exists but cannot be read, the rename stops. A missing file is renamed as an
        // empty profile.
        if (data == null && java.nio.file.Files.exists(profileFile(oldName))) return oldName;
        // The new file is written before the old one is deleted, so a failed write loses nothing.
        if (!writeProfile(newName, data == null ? new JsonObject() : data)) return oldName;
        try { java.nio.file.Files.deleteIfExists(profileFile(oldName)); } catch (java.io.IOException ignored) {}
        if (oldName.equals(getCurrentProfile())) { setCurrentProfile(newName); Settings.save(); }
        return newName;
    }

    /** Live-Zustand bei demselben Profil, gespeicherte Daten bei allen anderen. */
    public static JsonObject getProfileData(String name) {
        if (name.equals(getCurrentProfile())) return createSnapshot();
        JsonObject data = readProfile(name);
        return data == null ? new JsonObject() : data;
    }

    /** Speichert das aktuelle Profil, legt aus den Daten ein neues Profil an und wechselt darauf. */
    public static String createProfileFrom(String raw, JsonObject data) {
        String name = uniqueProfileName(raw);
        saveCurrent();
        // The data is applied directly. The new profile's file is only written by a later save.
        applySnapshot(data);
        setCurrentProfile(name);
        Settings.save();
        return name;
    }

    // --- Profil-Austausch (USELESS1:-Format) ---

    public static String encodeProfile(String name, JsonObject data) {
        // Copied so that adding "name" does not change the caller's object.
        JsonObject payload = data.deepCopy();
        payload.addProperty("name", name);
        try {
            java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(raw)) {
                gzip.write(payload.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // Result is the prefix plus Base64 of the GZIP-compressed UTF-8 JSON.
            return FORMAT_PREFIX + java.util.Base64.getEncoder().encodeToString(raw.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** null bei JEDEM Defekt (Präfix, Base64, GZIP, JSON, kein mods-Objekt). */
    public static @org.jspecify.annotations.Nullable JsonObject decodeProfile(String line) {
        String text = line.trim();
        if (!text.startsWith(FORMAT_PREFIX)) return null;
        try (java.util.zip.GZIPInputStream gzip = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
                java.util.Base64.getDecoder().decode(text.substring(FORMAT_PREFIX.length()))))) {
            // Reads at most 4 × 1024 × 1024 = 4,194,304 decompressed bytes. Longer payloads are
            // cut off, which normally makes the JSON unparsable.
            JsonObject profile = GSON.fromJson(new String(gzip.readNBytes(4 * 1024 * 1024), java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
            // Gson returns null for empty text, so an empty payload also gives null.
            return profile != null && profile.has("mods") ? profile : null;
        } catch (java.io.IOException | RuntimeException e) { return null; }
    }
}
