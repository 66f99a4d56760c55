package net.torrizo.uselessclient.modules;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.torrizo.uselessclient.UselessClient;

import org.jspecify.annotations.Nullable;

/**
 * Inventory of installed "addon" mods for our custom Mods screen.
 *
 * A mod counts as an addon when it is a top-level JAR in the mods folder - it
 * is either currently loaded, or disabled-in-place (`*.jar.disabled`). System
 * mods - a fixed list of ids, libraries (via the {@code library} modmenu
 * badge) and Fabric API modules (`fabric-*`/`fabric_*`) - are filtered out.
 *
 * Toggling renames the jar right away; when the rename fails, the requested
 * state is journaled in {@link #pendingFile}.
 */
public final class ModManager {
    /** Ids of libraries etc. that are hidden even without the modmenu badge. */
    private static final Set<String> ignoredModIds = Set.of(
        "minecraft", "java", "fabricloader", "mixinextras",
        "uselessclient",
        "fabric-api", "fabric-language-kotlin",
        "cloth-config", "cloth-config2", "yet_another_config_lib_v3", "architectury", "ukulib",
        "placeholder-api"
    );

    private static final Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");
    /**
     * Its name doesn't end in ".jar.disabled", so the mods folder scan skips it.
     */
    private static final Path pendingFile = modsDir.resolve(".useless-pending.json");
    private static @Nullable List<ModInfo> cachedMods;
    /**
     * Mod settings: mod id -> config screen factory. Discovered reflectively
     * via Mod Menu entrypoints at runtime; without Mod Menu the map stays empty.
     */
    private static @Nullable Map<String, Object> configScreenFactories;

    /** Decoded mod icons (mod id -> texture). */
    private static final Map<String, class_2960> iconCache = new HashMap<>();
    /** Mods whose icon failed to decode - not retried. */
    private static final Set<String> failedIconIds = new HashSet<>();

    /** File basename (no ".disabled") -> enabled state requested in this session. */
    private static final Map<String, Boolean> toggleStates = new HashMap<>();

    private ModManager() {}

    public static List<ModInfo> getMods() {
        // The scan must come before loadPendingState, which iterates cachedMods.
        if (cachedMods == null) {
            cachedMods = scanMods();
            loadPendingState();
        }
        return cachedMods;
    }

    /**
     * toggleStates is kept on purpose; it is keyed by file name, so requested states survive a
     * rescan.
     */
    public static void invalidateCache() {
        cachedMods = null;
    }

    private static List<ModInfo> scanMods() {
        List<ModInfo> result = new ArrayList<>();
        Set<String> loadedIds = new HashSet<>();

        // Mods Fabric is currently running: one entry per jar, enabled.
        for (ModContainer container : FabricLoader.getInstance().getAllMods()) {
            ModMetadata meta = container.getMetadata();
            // Mods nested inside another jar are not listed, only top-level ones.
            if (container.getContainingMod().isPresent()) continue;
            if (isSystemMod(meta.getId(), hasLibraryBadge(meta.getCustomValue("modmenu")))) continue;
            ModOrigin origin = container.getOrigin();
            // Only file-based mods; the first path is taken as the jar.
            if (origin.getKind() != ModOrigin.Kind.PATH || origin.getPaths().isEmpty()) continue;
            Path path = origin.getPaths().get(0);
            // Directory or classpath mods have no jar to rename, so they are skipped.
            if (!path.toString().endsWith(".jar")) continue;
            // Lets the disabled-jar pass skip a second copy of a mod that is already loaded.
            loadedIds.add(meta.getId());
            result.add(new ModInfo(
                meta.getId(),
                meta.getName(),
                meta.getVersion().getFriendlyString(),
                meta.getDescription(),
                path,
                true,
                meta.getIconPath(64).orElse(null)
            ));
        }

        // Disabled-in-place jars: Fabric only sees *.jar, so the manifest is
        // read straight out of the file.
        try (Stream<Path> files = Files.list(modsDir)) {
            // A for-each over the iterator, not forEach, so the body can throw IOException into
            // the per-jar catch.
            for (Path path : (Iterable<Path>) files::iterator) {
                if (!path.getFileName().toString().endsWith(".jar.disabled")) continue;
                try (ZipFile zip = new ZipFile(path.toFile())) {
                    ZipEntry entry = zip.getEntry("fabric.mod.json");
                    if (entry == null) continue;
                    JsonObject json;
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Raw control characters inside strings make Gson fail,
                        // so neutralize them first.
                        String raw = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                            .replaceAll("[\\x00-\\x1f]", " ");
                        json = JsonParser.parseString(raw).getAsJsonObject();
                    }
                    // With no "id", the file name (e.g. "foo.jar.disabled") becomes the id.
                    String id = readJsonString(json, "id", path.getFileName().toString());
                    boolean libraryBadge = json.has("custom")
                        && json.getAsJsonObject("custom").has("modmenu")
                        && json.getAsJsonObject("custom").get("modmenu").toString().contains("\"library\"");
                    // When a disabled jar shares an id with a loaded mod, the loaded one is
                    // listed.
                    if (isSystemMod(id, libraryBadge) || loadedIds.contains(id)) continue;
                    // Anything other than a plain string, such as an object of sizes, means no
                    // icon.
                    String iconPath = json.has("icon") && json.get("icon").isJsonPrimitive()
                        ? json.get("icon").getAsString() : null;
                    result.add(new ModInfo(id,
                        readJsonString(json, "name", id),
                        readJsonString(json, "version", ""),
                        readJsonString(json, "description", ""),
                        path, false, iconPath));
                } catch (IOException | RuntimeException ignored) {
                    // Unreadable or unparsable jar - skipped.
                }
            }
        } catch (IOException ignored) {}

        // Sorted by lowercased name. The sort is stable, so equal names keep scan order.
        result.sort(Comparator.comparing(m -> m.getName().toLowerCase(Locale.ROOT)));
        return result;
    }

    private static boolean isSystemMod(String id, boolean libraryBadge) {
        return libraryBadge
            || ignoredModIds.contains(id)
            || id.startsWith("fabric-")
            || id.startsWith("fabric_");
    }

    private static boolean hasLibraryBadge(@Nullable CustomValue modMenuValue) {
        try {
            // Any RuntimeException from the CustomValue accessors is treated as no badge.
            if (modMenuValue == null || modMenuValue.getType() != CustomValue.CvType.OBJECT) return false;
            CustomValue badges = modMenuValue.getAsObject().get("badges");
            if (badges == null || badges.getType() != CustomValue.CvType.ARRAY) return false;
            for (CustomValue badge : badges.getAsArray()) {
                if (badge.getType() == CustomValue.CvType.STRING
                    && badge.getAsString().equals("library")) return true;
            }
        } catch (RuntimeException ignored) {}
        return false;
    }

    private static String readJsonString(JsonObject json, String key, String fallback) {
        JsonElement el = json.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsString() : fallback;
    }

    /** Jar file name with any ".disabled" suffix stripped - the toggle-state key. */
    private static String baseFileName(ModInfo mod) {
        // "foo.jar.disabled" becomes "foo.jar"; only a trailing suffix is removed.
        return mod.getFileName().replaceFirst("\\.disabled$", "");
    }

    /** @return the state requested in this session; defaults to the state the mod was scanned with. */
    public static boolean isEnabled(ModInfo mod) {
        return toggleStates.getOrDefault(baseFileName(mod), mod.enabled());
    }

    /** @return true when any mod's requested state differs from its scanned state. */
    public static boolean hasPendingChanges() {
        return getMods().stream().anyMatch(mod -> isEnabled(mod) != mod.enabled());
    }

    /**
     * Flips the mod's requested state and renames its jar to match. If the
     * rename fails, the requested state is journaled in the pending file.
     */
    public static void toggle(ModInfo mod) {
        boolean wanted = !isEnabled(mod);
        String base = baseFileName(mod);
        // Recorded before the rename, so the screen shows the request even if the move fails.
        toggleStates.put(base, wanted);
        Path jar = modsDir.resolve(base);
        Path disabled = modsDir.resolve(base + ".disabled");
        // If neither file exists, the move from the disabled path throws and the state is
        // journaled.
        Path from = Files.exists(jar) ? jar : disabled;
        Path to = wanted ? jar : disabled;
        try {
            // When the file already has the wanted name, nothing moves and the journal entry is
            // cleared.
            if (!from.equals(to)) Files.move(from, to);
            savePendingEntry(base, null);
        } catch (IOException e) {
            savePendingEntry(base, wanted);
        }
    }

    /**
     * Restores toggle states from the pending journal, then records the disk
     * state of mods whose file no longer matches their scanned state.
     */
    private static void loadPendingState() {
        try {
            if (Files.exists(pendingFile)) {
                // A non-object file or a bad entry stops loading at that point. Entries read
                // before it stay applied.
                JsonObject json = JsonParser.parseString(Files.readString(pendingFile)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    toggleStates.put(entry.getKey(), entry.getValue().getAsBoolean());
                }
            }
        } catch (IOException | RuntimeException ignored) {}
        // Journal entries win; disk state is only filled in for mods with no entry.
        for (ModInfo mod : cachedMods) {
            // A disabled mod's name always ends in ".disabled", so only an enabled mod whose jar
            // is gone can differ here.
            boolean diskEnabled = !mod.getFileName().endsWith(".disabled") && Files.exists(mod.path());
            if (diskEnabled != mod.enabled() && !toggleStates.containsKey(baseFileName(mod))) {
                // The file on disk no longer matches the scanned state.
                toggleStates.put(baseFileName(mod), diskEnabled);
            }
        }
    }

    /** Updates the pending journal; a null state removes the entry. */
    private static void savePendingEntry(String base, @Nullable Boolean state) {
        try {
            // Read-modify-write of the whole journal on every toggle.
            JsonObject json = Files.exists(pendingFile)
                ? JsonParser.parseString(Files.readString(pendingFile)).getAsJsonObject()
                : new JsonObject();
            if (state == null) json.remove(base);
            else json.addProperty(base, state);
            // An empty journal removes the file, so its absence means nothing is pending.
            if (json.size() == 0) Files.deleteIfExists(pendingFile);
            else Files.writeString(pendingFile, json.toString());
        } catch (IOException | RuntimeException e) {
            UselessClient.LOGGER.warn("Could not write {}", pendingFile, e);
        }
    }

    /**
     * Reflectively collects every mod's config screen factory from the Mod
     * Menu entrypoints, once; failures leave the map empty or partial.
     */
    private static Map<String, Object> getConfigScreenFactories() {
        // Built once and never rebuilt; a failed discovery stays empty until restart.
        if (configScreenFactories == null) {
            configScreenFactories = new HashMap<>();
            try {
                for (EntrypointContainer<Object> container
                        : FabricLoader.getInstance().getEntrypointContainers("modmenu", Object.class)) {
                    try {
                        Object impl = container.getEntrypoint();
                        // If this throws, the same entrypoint's provided factories are skipped
                        // too. Other entrypoints still run.
                        Object factory = impl.getClass().getMethod("getModConfigScreenFactory").invoke(impl);
                        if (factory != null) {
                            // put overwrites, so a mod's own factory replaces one another mod
                            // provides for it, whatever the entrypoint order.
                            configScreenFactories.put(container.getProvider().getMetadata().getId(), factory);
                        }
                        Object extra = impl.getClass().getMethod("getProvidedConfigScreenFactories").invoke(impl);
                        if (extra instanceof Map<?, ?> providedMap) {
                            providedMap.forEach((id, f) -> {
                                if (id instanceof String s && f != null) {
                                    configScreenFactories.putIfAbsent(s, f);
                                }
                            });
                        }
                    } catch (Throwable t) {
                        UselessClient.LOGGER.debug("No config screen from {}", container.getProvider().getMetadata().getId(), t);
                    }
                }
            } catch (Throwable t) {
                UselessClient.LOGGER.warn("Mod Menu entrypoints unavailable", t);
            }
        }
        return configScreenFactories;
    }

    /** Only enabled mods expose settings. */
    public static boolean hasConfigScreen(ModInfo mod) {
        // Uses the scanned state, so a mod toggled on in this session has no settings until
        // rescanned.
        return mod.enabled() && getConfigScreenFactories().containsKey(mod.getModId());
    }

    /**
     * Opens the mod's own settings screen with {@code parent} as the back
     * target.
     */
    public static @Nullable class_437 openConfigScreen(ModInfo mod, class_437 parent) {
        Object factory = getConfigScreenFactories().get(mod.getModId());
        if (factory == null) return null;
        try {
            // Pick the one-argument create() overload.
            for (Method m : factory.getClass().getMethods()) {
                if (m.getName().equals("create") && m.getParameterCount() == 1) {
                    // Without this, a public method declared on a non-public factory class can't
                    // be invoked reflectively.
                    m.setAccessible(true);
                    // A result that isn't a class_437 throws, is logged, and gives null.
                    return (class_437) m.invoke(factory, parent);
                }
            }
        } catch (Throwable t) {
            UselessClient.LOGGER.warn("Could not open settings of {}", mod.getModId(), t);
        }
        return null;
    }

    /**
     * The mod's icon as a Minecraft texture, decoded from the PNG path in its
     * manifest - for enabled mods via the loader, for disabled ones from the
     * jar. Cached per mod id.
     */
    public static @Nullable class_2960 getModIcon(ModInfo mod) {
        if (mod.getIconPath() == null || failedIconIds.contains(mod.getModId())) return null;
        // A null result leaves no map entry, so failedIconIds is what stops repeated attempts.
        class_2960 id = iconCache.computeIfAbsent(mod.getModId(), key -> {
            try (InputStream in = openIconStream(mod)) {
                if (in == null) return null;
                class_1011 image = class_1011.method_4309(in);
                class_2960 textureId = class_2960.method_60655(
                    "uselessclient", "modicon/" + key.replaceAll("[^a-z0-9_.-]", "_"));
                class_310.method_1551().method_1531().method_4616(textureId,
                    new class_1043(() -> "mod icon " + key, image));
                return textureId;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        });
        if (id == null) failedIconIds.add(mod.getModId());
        return id;
    }

    private static @Nullable InputStream openIconStream(ModInfo mod) throws IOException {
        // Manifest paths may start with '/'; "/assets/x/icon.png" is looked up as
        // "assets/x/icon.png".
        String path = mod.getIconPath().replaceFirst("^/", "");
        if (mod.enabled()) {
            Optional<ModContainer> container = FabricLoader.getInstance().getModContainer(mod.getModId());
            if (container.isEmpty()) return null;
            Optional<Path> file = container.get().findPath(path);
            return file.isPresent() ? Files.newInputStream(file.get()) : null;
        }
        // A disabled mod isn't loaded, so the icon is read straight from its jar.
        ZipFile zip = new ZipFile(mod.path().toFile());
        ZipEntry entry = zip.getEntry(path);
        if (entry == null) {
            zip.close();
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            // Read fully into memory so the zip can close before the stream is returned.
            return new ByteArrayInputStream(in.readAllBytes());
        } finally {
            zip.close();
        }
    }

    /**
     * enabled and path hold the state at scan time; isEnabled gives the requested state.
     */
    public record ModInfo(
        String modId,
        String name,
        String version,
        String description,
        Path path,
        boolean enabled,
        /** Icon file path from the manifest, or null when the mod ships none. */
        @Nullable String iconPath
    ) {
        public String getFileName() {
            return path.getFileName().toString();
        }

        public String getModId() {
            return modId;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getDescription() {
            return description;
        }

        public @Nullable String getIconPath() {
            return iconPath;
        }
    }
}
