// Stand-in for Minecraft's GameVersion (intermediary class_6489).
package net.minecraft;

public record class_6489(String comp_4025) {
    /**
     * Gives 75 for any pack type, unlike the game, which keeps separate versions for resource
     * packs and data packs.
     */
    public PackVersion method_70592(class_3264 type) { return new PackVersion(75); }

    // Chain-only return type of method_70592 (Minecraft's PackVersion; its intermediary name is not known here).
    public record PackVersion(int comp_4416) {}
}
