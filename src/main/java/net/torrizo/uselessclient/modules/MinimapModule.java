/*
 * Builds a top-down terrain map around the player, one texture pixel per block, and draws it with
 * waypoints, a heading arrow and optional coordinates. onTick keeps a pixel array the size of the
 * texture: it scrolls known pixels when the player changes block, resamples a limited number of
 * pixels per tick at a wrapping cursor, and copies the whole array into the texture image. render
 * only draws that texture and the overlays, so the map fills in gradually. The texture is
 * recreated when the range changes and released on disable.
 */
package net.torrizo.uselessclient.modules;

import java.util.Arrays;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3620;

public class MinimapModule extends HudModule {

    public final SliderSetting size = addSliderSetting("size", "Size", 96.0, 48.0, 200.0, 4.0, "px");
    public final ChoiceSetting range = addChoiceSetting("range", "Range", "64", "32", "48", "64", "96", "128");
    public final BooleanSetting showCoords = addBooleanSetting("coords", "Show Coordinates", true);
    public final BooleanSetting showWaypoints = addBooleanSetting("waypoints", "Show Waypoints", true);

    private static final class_2960 MINIMAP_TEXTURE = class_2960.method_60655("uselessclient", "minimap");
    // Pixels sampled per tick while the map streams in (~4k block samples/tick).
    private static final int MAX_PIXELS = 4096;

    private class_1043 texture;
    private int textureSize;
    /**
     * Row-major, index z * side + x, holding ARGB colours; 0 means nothing sampled.
     */
    private int[] pixels = new int[0];
    /**
     * World block coordinates of pixel (0, 0) at the previous tick.
     */
    private int lastX;
    private int lastZ;
    private int cursor;
    /**
     * Compared by identity to detect a world change.
     */
    private Object lastWorld;

    public MinimapModule() {
        super("minimap", "Minimap", "Terrain minimap with your waypoints (no entity radar, no cave view)",
                () -> class_1802.field_8204, 0.86, 0.3, Category.UTILITY);
        this.locked = true;
        this.hidden = true;
    }

    private int getRangeBlocks() {
        return Integer.parseInt(this.range.getSelected());
    }

    @Override
    public void onTick() {
        if (client.field_1687 == null || client.field_1724 == null) return;

        int range = this.getRangeBlocks();
        // The map spans the range on each side: range 64 gives a 128 x 128 texture covering 128
        // blocks.
        int side = range * 2;
        if (this.texture == null || this.textureSize != side) {
            // method_4615 is called on the old id before the new texture is registered under it.
            if (this.texture != null) {
                client.method_1531().method_4615(MINIMAP_TEXTURE);
            }
            this.textureSize = side;
            this.texture = new class_1043(() -> "useless minimap", new class_1011(side, side, true));
            client.method_1531().method_4616(MINIMAP_TEXTURE, this.texture);
            this.pixels = new int[side * side];
            this.cursor = 0;
        }
        if (this.lastWorld != client.field_1687) {
            this.lastWorld = client.field_1687;
            // Old-world pixels are cleared; the cursor keeps its place.
            Arrays.fill(this.pixels, 0);
        }

        // Left and top world coordinates, so floor(player) falls on pixel (range, range), the
        // centre.
        int newX = class_3532.method_15357(client.field_1724.method_23317()) - range;
        int newZ = class_3532.method_15357(client.field_1724.method_23321()) - range;
        // Scroll previously sampled pixels instead of re-sampling everything
        // whenever the player moves — the map only fills in as you walk.
        this.shiftPixels(newX - this.lastX, newZ - this.lastZ);
        this.lastX = newX;
        this.lastZ = newZ;

        // When this dimension flag is set, every sampled pixel gets a fixed dark colour instead of
        // terrain.
        boolean hasCeiling = client.field_1687.method_8597().comp_643();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // A quarter of the pixels per tick, capped: range 32 (4096 pixels) refreshes fully every 4
        // ticks, range 128 (65536 pixels, 4096 per tick) every 16.
        int budget = Math.min(MAX_PIXELS, side * side / 4);
        for (int i = 0; i < budget; i++) {
            // Advanced before sampling and wrapped, so successive ticks continue where the last
            // stopped.
            this.cursor = (this.cursor + 1) % (side * side);
            int px = this.cursor % side;
            int pz = this.cursor / side;
            this.pixels[this.cursor] = hasCeiling ? 0xFF1A0E0E : this.sampleColor(pos, newX + px, newZ + pz);
        }

        class_1011 image = this.texture.method_4525();
        if (image == null) return;
        for (int z = 0; z < side; z++) {
            for (int x = 0; x < side; x++) {
                image.method_61941(x, z, this.pixels[z * side + x]);
            }
        }
        this.texture.method_4524();
    }

    /**
     * Pixel (x, z) takes the old pixel at (x + dx, z + dz); positions falling outside stay 0 until
     * resampled. Moving one block +X shifts everything left and blanks the last column; a shift of
     * side or more blanks everything.
     */
    private void shiftPixels(int dx, int dz) {
        if (dx == 0 && dz == 0) return;
        int side = this.textureSize;
        int[] shifted = new int[side * side];
        if (Math.abs(dx) < side && Math.abs(dz) < side) {
            for (int z = 0; z < side; z++) {
                int oz = z + dz;
                if (oz < 0 || oz >= side) continue;
                for (int x = 0; x < side; x++) {
                    int ox = x + dx;
                    if (ox < 0 || ox >= side) continue;
                    shifted[z * side + x] = this.pixels[oz * side + ox];
                }
            }
        }
        this.pixels = shifted;
    }

    /**
     * Returns 0 when the column's chunk isn't loaded or its top block maps to field_16008;
     * otherwise the colour at one of three brightness levels.
     */
    private int sampleColor(class_2338.class_2339 buffer, int worldX, int worldZ) {
        if (!client.field_1687.method_8393(worldX >> 4, worldZ >> 4)) return 0;
        // Heightmap value minus 1 addresses the top block itself.
        int topY = client.field_1687.method_8624(class_2902.class_2903.field_13202, worldX, worldZ) - 1;
        class_3620 color = client.field_1687.method_8320(buffer.method_10103(worldX, topY, worldZ)).method_26205(client.field_1687, buffer);
        if (color == class_3620.field_16008) return 0;
        class_3620.class_6594 brightness;
        if (color == class_3620.field_16019) {
            int depth = 0;
            // Counts how many blocks below share field_16019, up to 10.
            while (depth < 10 && client.field_1687.method_8320(buffer.method_10103(worldX, topY - depth - 1, worldZ)).method_26205(client.field_1687, buffer) == class_3620.field_16019) {
                ++depth;
            }
            // More than 6 matching blocks select field_34759, 3 to 6 field_34760, fewer
            // field_34761.
            brightness = depth > 6 ? class_3620.class_6594.field_34759 : depth > 2 ? class_3620.class_6594.field_34760 : class_3620.class_6594.field_34761;
        } else {
            // Compares with the block to the north (z - 1); an unloaded neighbour counts as equal
            // height.
            int neighbor = client.field_1687.method_8393(worldX >> 4, (worldZ - 1) >> 4)
                    ? client.field_1687.method_8624(class_2902.class_2903.field_13202, worldX, worldZ - 1) - 1 : topY;
            // Higher than the neighbour gives field_34761, lower field_34759: topY 70 against 68
            // selects field_34761.
            brightness = topY > neighbor ? class_3620.class_6594.field_34761 : topY < neighbor ? class_3620.class_6594.field_34759 : class_3620.class_6594.field_34760;
        }
        return color.method_15820(brightness);
    }

    @Override
    protected void onDisable() {
        if (this.texture != null) {
            client.method_1531().method_4615(MINIMAP_TEXTURE);
            // Clearing the reference makes the next onTick recreate and register a fresh texture.
            this.texture = null;
        }
    }

    @Override
    public void render(class_332 context, boolean editPreview) {
        int s = this.size.getIntValue();
        this.width = s + 4;
        // A 2 px border around the map, plus an 11 px line for coordinates.
        this.height = s + 4 + (this.showCoords.getValue() ? 11 : 0);

        if (this.backgroundSetting.getValue()) {
            DrawUtil.fillRect(context, 0, 0, this.width, this.height, this.backgroundColorSetting.getColor());
        }

        if (this.texture == null || client.field_1724 == null) {
            DrawUtil.fillRect(context, 2, 2, s, s, 0xFF2A3A2A);
            context.method_51433(client.field_1772, "Minimap", 2 + (s - client.field_1772.method_1727("Minimap")) / 2, 2 + s / 2 - 4, this.textColorSetting.getColor(), this.textShadowSetting.getValue());
            return;
        }

        // The full texture is scaled into s x s.
        context.method_25302(class_10799.field_56883, MINIMAP_TEXTURE, 2, 2, 0.0f, 0.0f, s, s, this.textureSize, this.textureSize, this.textureSize, this.textureSize);

        // Pixels per block on the map.
        double scale = (double) s / this.textureSize;
        double centerX = 2 + s / 2.0;
        double centerY = 2 + s / 2.0;

        WaypointsModule waypoints = ModuleManager.getModule(WaypointsModule.class);
        if (this.showWaypoints.getValue() && waypoints != null && waypoints.isActive()) {
            for (WaypointsModule.Waypoint waypoint : waypoints.getVisibleWaypoints()) {
                double wx = centerX + (waypoint.x() - client.field_1724.method_23317()) * scale;
                double wz = centerY + (waypoint.z() - client.field_1724.method_23321()) * scale;
                // Clamping to [3, s] keeps the marker inside the map frame.
                double cx = class_3532.method_15350(wx, 3.0, s);
                double cz = class_3532.method_15350(wz, 3.0, s);
                // Off-map waypoints are pinned to the edge instead of vanishing.
                DrawUtil.fillRect(context, (int) cx - 2, (int) cz - 2, 4, 4, 0xFF000000);
                DrawUtil.fillRect(context, (int) cx - 1, (int) cz - 1, 2, 2, waypoint.color() | 0xFF000000);
            }
        }

        // Player arrow: a small chevron rotated to the player's heading.
        context.method_51448().pushMatrix();
        context.method_51448().translate((float) centerX, (float) centerY);
        // Yaw plus 180 degrees turns the chevron to the heading.
        context.method_51448().rotate((float) Math.toRadians(client.field_1724.method_36454() + 180.0f));
        for (int i = 0; i < 5; i++) {
            // Row i of five widens downward; each black row is one pixel wider than the white
            // fill, leaving an outline.
            context.method_25294(-i / 2 - 1, -3 + i, i / 2 + 1, -2 + i, 0xFF000000);
            context.method_25294(-i / 2, -3 + i, i / 2 + (i == 0 ? 1 : 0), -2 + i, 0xFFFFFFFF);
        }
        context.method_51448().popMatrix();
        // The map is not rotated and pixel rows grow with world Z, so the top edge is north (-Z).
        context.method_51433(client.field_1772, "N", (int) centerX - 2, 3, 0xFFFF5555, true);

        if (this.showCoords.getValue()) {
            String coords = class_3532.method_15357(client.field_1724.method_23317()) + ", " + class_3532.method_15357(client.field_1724.method_23318()) + ", " + class_3532.method_15357(client.field_1724.method_23321());
            context.method_51433(client.field_1772, coords, (this.width - client.field_1772.method_1727(coords)) / 2, s + 5, this.textColorSetting.getColor(), this.textShadowSetting.getValue());
        }

    }
}
