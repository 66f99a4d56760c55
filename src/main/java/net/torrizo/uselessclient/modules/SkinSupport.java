/*
 * Reports skin availability as whether LocalSkinUpdater currently holds a non-empty data URL.
 */
package net.torrizo.uselessclient.modules;

/**
 * Whether the player's skin can be shown in the web title page: true once a skin (the default or
 * the player's own) has been loaded as a data URL.
 */
public final class SkinSupport {
    private SkinSupport() {
    }

    public static boolean isAvailable() {
        return !LocalSkinUpdater.getDataUrl().isEmpty();
    }
}
