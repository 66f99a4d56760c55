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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** One mod: its id, its fabric.mod.json and the jar or folder it came from. */
    public record Mod(String id, JsonObject json, Path origin) {}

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
        List<T> out = new ArrayList<>();
        for (Mod mod : mods) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String name = entry.isJsonPrimitive() ? entry.getAsString() : entry.getAsJsonObject().get("value").getAsString();
                try {
                    out.add(type.cast(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance()));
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

    @Override
    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(m -> m.id().equals(id));
    }
}
