// Stand-in for Fabric's ModContainer.
package net.fabricmc.loader.api;

public class ModContainer {
}
