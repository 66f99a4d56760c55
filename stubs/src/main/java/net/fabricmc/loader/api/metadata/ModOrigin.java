// Stand-in for Fabric's ModOrigin.
package net.fabricmc.loader.api.metadata;

public class ModOrigin {
    public static class Kind {
    }
}
