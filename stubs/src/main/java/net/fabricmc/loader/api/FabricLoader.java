// Stand-in for Fabric Loader's FabricLoader: the game and config folders and the mods found at the start.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getGameDir();

    Path getConfigDir();

    boolean isModLoaded(String id);

    Collection<ModContainer> getAllMods();

    Optional<ModContainer> getModContainer(String id);

    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);
}
