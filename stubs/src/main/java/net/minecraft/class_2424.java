// Stand-in for Minecraft's NetherPortal (intermediary class_2424): an obsidian frame around an empty inside, 2-21 wide and 3-21 high.
package net.minecraft;

import java.util.Optional;

public class class_2424 {
    private static final int MAX = 21;
    private final class_2338 bottomLeft;
    private final class_2350.class_2351 axis;
    private final int width, height;

    private class_2424(class_2338 bottomLeft, class_2350.class_2351 axis, int width, int height) {
        this.bottomLeft = bottomLeft; this.axis = axis; this.width = width; this.height = height;
    }

    /** The empty frame around {@code pos}: along {@code axis} first, then along the other horizontal axis. */
    public static Optional<class_2424> method_30485(class_1937 world, class_2338 pos, class_2350.class_2351 axis) {
        class_2350.class_2351 other = axis == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048;
        Optional<class_2424> shape = find(world, pos, axis);
        return shape.isPresent() ? shape : find(world, pos, other);
    }

    private static Optional<class_2424> find(class_1937 world, class_2338 pos, class_2350.class_2351 axis) {
        class_2350 right = axis == class_2350.class_2351.field_11048 ? class_2350.field_11034 : class_2350.field_11035;
        class_2350 left = axis == class_2350.class_2351.field_11048 ? class_2350.field_11039 : class_2350.field_11043;
        class_2338 cell = pos;
        for (int i = 0; i < MAX && empty(world, cell) && empty(world, cell.method_10074()); i++) cell = cell.method_10074();
        for (int i = 0; i < MAX && empty(world, cell.method_10093(left)); i++) cell = cell.method_10093(left);
        if (!empty(world, cell) || !obsidian(world, cell.method_10093(left))) return Optional.empty();
        int width = 0;
        while (width <= MAX && empty(world, offset(cell, right, width, 0))) width++;
        if (width < 2 || width > MAX || !obsidian(world, offset(cell, right, width, 0))) return Optional.empty();
        for (int x = 0; x < width; x++) if (!obsidian(world, offset(cell, right, x, -1))) return Optional.empty();
        for (int y = 0; y <= MAX; y++) {
            int solid = 0;
            for (int x = 0; x < width; x++) {
                if (obsidian(world, offset(cell, right, x, y))) solid++;
                else if (!empty(world, offset(cell, right, x, y))) return Optional.empty();
            }
            if (solid == width) return y >= 3 ? Optional.of(new class_2424(cell, axis, width, y)) : Optional.empty();
            if (solid > 0 || !obsidian(world, offset(cell, right, -1, y)) || !obsidian(world, offset(cell, right, width, y))) return Optional.empty();
        }
        return Optional.empty();
    }

    private static class_2338 offset(class_2338 pos, class_2350 along, int steps, int up) {
        return pos.method_10069(along.dx * steps, up, along.dz * steps);
    }

    /**
     * Only air counts as the inside here, whereas Minecraft also accepts fire in the opening.
     */
    private static boolean empty(class_1937 world, class_2338 pos) { return world.method_8320(pos).method_26215(); }
    private static boolean obsidian(class_1937 world, class_2338 pos) { return world.method_8320(pos).method_27852(class_2246.field_10540); }

    /** Fills the inside with nether portal blocks along the frame's axis. */
    public void method_10363(class_1937 world) {
        class_2680 portal = class_2246.field_10316.method_9564().method_11657(class_2423.field_11310, axis);
        class_2350 right = axis == class_2350.class_2351.field_11048 ? class_2350.field_11034 : class_2350.field_11035;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) world.method_8652(offset(bottomLeft, right, x, y), portal, 18);
        }
    }
}
