// Stand-in for Fabric Loader's implementation: the mods found through their fabric.mod.json, the game folder and the entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.CustomValue;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private static final Map<Path, FileSystem> JARS = new HashMap<>();

    /** One mod: its id, its fabric.mod.json and the jar or folder it came from; also its container, metadata and origin views. */
    public record Mod(String id, JsonObject json, Path origin) implements ModContainer, ModMetadata, ModOrigin {
        @Override public ModMetadata getMetadata() { return this; }
        /**
         * Always empty in this stub, and getKind always gives PATH, whereas Fabric Loader reports
         * the enclosing mod and NESTED for a mod loaded from inside another mod's jar.
         */
        @Override public Optional<ModContainer> getContainingMod() { return Optional.empty(); }
        @Override public ModOrigin getOrigin() { return this; }
        @Override public Kind getKind() { return Kind.PATH; }
        @Override public List<Path> getPaths() { return List.of(origin); }
        @Override public String getId() { return id; }
        @Override public String getName() { return json.has("name") ? json.get("name").getAsString() : id; }
        @Override public String getDescription() { return json.has("description") ? json.get("description").getAsString() : ""; }

        @Override
        public Version getVersion() {
            // A fabric.mod.json without "version" reads as version "0" here, while Fabric Loader
            // refuses such a file.
            String version = json.has("version") ? json.get("version").getAsString() : "0";
            return () -> version;
        }

        /** The "icon" path; of an icon map, its first entry. */
        @Override
        public Optional<String> getIconPath(int size) {
            // The size argument is ignored here, and an icon map yields its first entry, whereas
            // Fabric Loader picks the entry whose size best fits the one asked for.
            JsonElement icon = json.get("icon");
            if (icon != null && icon.isJsonObject()) {
                icon = icon.getAsJsonObject().entrySet().stream().findFirst().map(Map.Entry::getValue).orElse(null);
            }
            return icon == null ? Optional.empty() : Optional.of(icon.getAsString());
        }

        @Override
        public CustomValue getCustomValue(String key) {
            JsonObject custom = json.getAsJsonObject("custom");
            return custom == null || !custom.has(key) ? null : new JsonValue(custom.get(key));
        }

        /** A file of this mod: in its folder, or inside its jar. */
        @Override
        public Optional<Path> findPath(String file) {
            Path root = origin;
            if (!Files.isDirectory(origin)) {
                synchronized (JARS) {
                    root = JARS.computeIfAbsent(origin, jar -> {
                        try {
                            return FileSystems.newFileSystem(jar);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }).getPath("/");
                }
            }
            Path path = root.resolve(file);
            return Files.exists(path) ? Optional.of(path) : Optional.empty();
        }
    }

    /** A fabric.mod.json value seen through CustomValue. */
    private record JsonValue(JsonElement value) implements CustomValue.CvObject {
        @Override
        public CvType getType() {
            if (value.isJsonObject()) return CvType.OBJECT;
            if (value.isJsonArray()) return CvType.ARRAY;
            if (value.isJsonNull()) return CvType.NULL;
            return value.getAsJsonPrimitive().isString() ? CvType.STRING : value.getAsJsonPrimitive().isNumber() ? CvType.NUMBER : CvType.BOOLEAN;
        }

        @Override public CvObject getAsObject() { return this; }
        @Override public List<CustomValue> getAsArray() { return value.getAsJsonArray().asList().stream().<CustomValue>map(JsonValue::new).toList(); }
        @Override public String getAsString() { return value.getAsString(); }

        @Override
        public CustomValue get(String key) {
            JsonElement found = value.getAsJsonObject().get(key);
            return found == null ? null : new JsonValue(found);
        }
    }

    private record Entrypoint<T>(T getEntrypoint, ModContainer getProvider) implements EntrypointContainer<T> {}

    private final List<Mod> mods = new ArrayList<>();
    private Path gameDir = Path.of("run").toAbsolutePath();
    private ClassLoader classLoader = FabricLoaderImpl.class.getClassLoader();

    private FabricLoaderImpl() {}

    /** Finds every fabric.mod.json that {@code loader} sees; mod classes are created through {@code loader}. */
    public void load(ClassLoader loader, Path gameDir) throws IOException {
        this.classLoader = loader;
        this.gameDir = gameDir.toAbsolutePath();
        mods.clear();
        Enumeration<URL> found = loader.getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            URL url = found.nextElement();
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                // Mods with the same id are all kept here, and their "depends" and "breaks" lists
                // are never checked; Fabric Loader stops the launch on either problem.
                mods.add(new Mod(json.get("id").getAsString(), json, origin(url)));
            }
        }
        Files.createDirectories(getConfigDir());
    }

    private static Path origin(URL url) throws IOException {
        try {
            if (url.openConnection() instanceof JarURLConnection jar) {
                return Path.of(jar.getJarFileURL().toURI());
            }
            return Path.of(url.toURI()).getParent();
        } catch (java.net.URISyntaxException bad) {
            throw new IOException(bad);
        }
    }

    public List<Mod> getMods() {
        return Collections.unmodifiableList(mods);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /** Creates the entrypoints registered under {@code key}, in the order the mods were found. */
    public <T> List<T> createEntrypoints(String key, Class<T> type) {
        return getEntrypointContainers(key, type).stream().map(EntrypointContainer::getEntrypoint).toList();
    }

    @Override
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> out = new ArrayList<>();
        for (Mod mod : mods) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                // An object entry's "adapter" is ignored here, so every entry is created the plain
                // Java way, unlike Fabric Loader, which hands it to the named language adapter.
                String name = entry.isJsonPrimitive() ? entry.getAsString() : entry.getAsJsonObject().get("value").getAsString();
                try {
                    // Only a class name with an accessible no-argument constructor works here;
                    // Fabric Loader also accepts a static field or method written as
                    // Class::member.
                    out.add(new Entrypoint<>(type.cast(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance()), mod));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create entrypoint " + name + " of mod " + mod.id(), e);
                }
            }
        }
        return out;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Rinku (the host's browser mod) counts as loaded only when the run sets -Drinku.present=true. */
    @Override
    public boolean isModLoaded(String id) {
        return "rinku".equals(id) ? Boolean.getBoolean("rinku.present") : mods.stream().anyMatch(m -> m.id().equals(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(mods);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.id().equals(id)).<ModContainer>map(m -> m).findFirst();
    }
}
