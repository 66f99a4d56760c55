// Stand-in for Minecraft's Direction (intermediary class_2350).
package net.minecraft;

/**
 * Offsets are package fields here, with no getters.
 */
public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    private final String id;
    final int dx, dy, dz;

    class_2350(String id, int dx, int dy, int dz) { this.id = id; this.dx = dx; this.dy = dy; this.dz = dz; }

    public static class_2350 method_10168(String id) {
        for (class_2350 d : values()) if (d.id.equals(id)) return d;
        return null;
    }

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }
}
