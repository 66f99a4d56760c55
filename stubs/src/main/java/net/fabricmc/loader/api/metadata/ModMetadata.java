// Stand-in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says about it.
package net.fabricmc.loader.api.metadata;

import java.util.Optional;
import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    String getName();

    String getDescription();

    Version getVersion();

    Optional<String> getIconPath(int size);

    CustomValue getCustomValue(String key);
}
