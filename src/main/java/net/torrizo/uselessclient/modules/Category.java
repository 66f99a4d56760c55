/*
 * Lists the module categories, each with the readable label shown for it in place of the constant
 * name.
 */
package net.torrizo.uselessclient.modules;

/**
 * Mod categories with their display labels.
 */
public enum Category {
    HUD("HUD"),
    PVP("PvP"),
    VISUAL("Visual"),
    UTILITY("Utility"),
    SERVER("Server"),
    EXPERIMENTS("Useless Experiments");

    public final String label;

    Category(String label) {
        this.label = label;
    }
}
