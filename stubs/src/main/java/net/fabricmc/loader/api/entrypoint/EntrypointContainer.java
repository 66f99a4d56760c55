// Stand-in for Fabric's EntrypointContainer.
package net.fabricmc.loader.api.entrypoint;

public class EntrypointContainer<T> {
}
