/*
 * Draws chunk boundary guides in the world each frame while a key-driven flag is on. The guides
 * are a grid of vertical lines at the chunk corners around the player's chunk, plus square rings
 * around the current chunk at every fourth Y level near the player. onTick flips the flag when the
 * bound key is clicked, and render reads the flag together with the color and radius settings. The
 * flag starts true, so the guides show until the key is first pressed.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_12180;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import org.lwjgl.glfw.GLFW;

public class ChunkBorders extends Module implements WorldRenderDispatcher.WorldRenderable {

    private final MouseBindSetting toggleKey = addIntSetting("key", "Toggle Key", GLFW.GLFW_KEY_UNKNOWN);
    private final ColorSetting currentChunkColor = addColorSetting("color", "Current Chunk Color", 0xFFFFD02F);
    private final ColorSetting otherChunkColor = addColorSetting("other_color", "Neighbour Chunk Color", 0x803B82F6);
    private final SliderSetting radius = addDoubleSetting("radius", "Neighbour Chunks", 1, 0, 3, 1);

    /**
     * Flipped by the toggle key in onTick, and render draws nothing while it is false.
     */
    private boolean enabled2 = true;

    public ChunkBorders() {
        super("chunkborders", "Chunk Borders", "Shows chunk borders around you (toggle with a key)", () -> class_1802.field_8615, Category.VISUAL);
        hidden = true;
    }

    @Override
    public void onTick() {
        if (toggleKey.consumeClick()) {
            enabled2 = !enabled2;
        }
    }

    @Override
    public void render(float partialTicks) {
        // Returns before any member of field_1724 is read when it is null.
        if (!enabled2 || client.field_1724 == null) return;

        // Chunk the player is in
        final int chunkX = client.field_1724.method_31476().field_9181;
        final int chunkZ = client.field_1724.method_31476().field_9180;

        // World height bounds for the vertical lines
        final double bottomY = client.field_1687.method_31607();
        // The +1 extends the vertical lines one unit past the value returned by method_31600.
        final double topY = client.field_1687.method_31600() + 1;

        final double playerY = client.field_1724.method_23318();

        // Get neighbour chunk radius
        final int radius = this.radius.getIntValue();

        // Vertical lines at the chunk corners
        for (int cx = -radius; cx <= radius + 1; cx++) {
            for (int cz = -radius; cz <= radius + 1; cz++) {
                // Chunk coordinate times 16 gives the block coordinate of the chunk's lower
                // corner, so chunk -2 gives -32.0.
                double worldX = (chunkX + cx) * 16.0D;
                double worldZ = (chunkZ + cz) * 16.0D;

                // Offsets 0 and 1 on both axes are the four corners of the player's own chunk,
                // which get the current-chunk color and double width.
                boolean isCurrentChunk = (cx == 0 || cx == 1) && (cz == 0 || cz == 1);
                int lineColor = isCurrentChunk ? currentChunkColor.getColor() : otherChunkColor.getColor();
                float width = isCurrentChunk ? 2.0F : 1.0F;

                // Vertical line
                class_12180.method_75546(
                    new class_243(worldX, bottomY, worldZ),
                    new class_243(worldX, topY, worldZ),
                    lineColor,
                    width
                );
            }
        }

        // Horizontal lines at Y levels
        double startWorldX = chunkX * 16.0D;
        double startWorldZ = chunkZ * 16.0D;

        // Starts at the player's Y rounded down to a multiple of 4, minus 16, then steps by 4 up
        // to 16 above the player. At Y 70.5 that gives 52, 56, ... 84, which is nine levels.
        for (int y = ((int) Math.floor(playerY / 4.0)) * 4 - 16; y <= playerY + 16.0D; y += 4) {
            // Levels on a multiple of 16 use the current-chunk color and the rest use the
            // neighbour color, so at Y 64 the ring is in the current color and at 68 it is in the
            // other.
            int color = (y % 16 == 0) ? currentChunkColor.getColor() : otherChunkColor.getColor();
            float width = 1.0F;

            // The four calls trace one square around the current chunk only: from its lower corner
            // along +X, then +Z, then back along X, then back to the start.
            class_12180.method_75546(
                new class_243(startWorldX, y, startWorldZ),
                new class_243(startWorldX + 16.0D, y, startWorldZ),
                color,
                width
            );

            class_12180.method_75546(
                new class_243(startWorldX + 16.0D, y, startWorldZ),
                new class_243(startWorldX + 16.0D, y, startWorldZ + 16.0D),
                color,
                width
            );

            class_12180.method_75546(
                new class_243(startWorldX + 16.0D, y, startWorldZ + 16.0D),
                new class_243(startWorldX, y, startWorldZ + 16.0D),
                color,
                width
            );

            class_12180.method_75546(
                new class_243(startWorldX, y, startWorldZ + 16.0D),
                new class_243(startWorldX, y, startWorldZ),
                color,
                width
            );
        }
    }
}
