// Stand-in for Fabric's ModMetadata.
package net.fabricmc.loader.api.metadata;

public class ModMetadata {
}
