// Stand-in for Fabric Loader's ModContainer: one loaded mod, its metadata and where its files are.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {
    ModMetadata getMetadata();

    Optional<ModContainer> getContainingMod();

    ModOrigin getOrigin();

    Optional<Path> findPath(String file);
}
