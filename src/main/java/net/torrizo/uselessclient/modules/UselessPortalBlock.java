/*
 * Defines a portal block, a subclass of class_2423, that links the USELISH dimension with
 * field_25179. method_60770 picks the other dimension and calls findSpawnPosition there. That
 * method reuses a block of this type near the same x and z if it finds one; otherwise it clears an
 * area at the surface and builds a return portal with buildPlatform. The inherited method_9514 is
 * replaced with nothing, and method_9496 spawns coloured particles.
 */
package net.torrizo.uselessclient.modules;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2423;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5454;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;
import net.torrizo.uselessclient.content.UselessContent;

import org.jspecify.annotations.Nullable;

public class UselessPortalBlock extends class_2423 {
    private static final MapCodec<UselessPortalBlock> CODEC = method_54094(UselessPortalBlock::new);

    public UselessPortalBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public MapCodec<class_2423> method_53969() {
        // The raw cast is needed because the parent declares MapCodec<class_2423>, while CODEC is
        // typed to this subclass.
        return (MapCodec) CODEC;
    }

    @Override
    protected void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Does nothing, replacing the inherited behavior.
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        // Spawns three particles per call. Each takes one of two colours at random, with size
        // 0.6F, at a random point in the block's unit cube, drifting up at 0.02.
        for (int i = 0; i < 3; i++) {
            int color = random.method_43056() ? 0x22D3EE : 0x3B82F6;
            double x = pos.method_10263() + random.method_43058();
            double y = pos.method_10264() + random.method_43058();
            double z = pos.method_10260() + random.method_43058();
            level.method_8406(new class_2390(color, 0.6F), x, y, z, 0.0, 0.02, 0.0);
        }
    }

    @Override
    public @Nullable class_5454 method_60770(class_3218 level, class_1297 entity, class_2338 portalPos) {
        MinecraftServer server = level.method_8503();
        // Leaving USELISH leads to field_25179, and leaving any other dimension leads to USELISH.
        class_5321<class_1937> targetDimension = level.method_27983() == UselessContent.USELISH_DIMENSION_KEY
            ? class_1937.field_25179
            : UselessContent.USELISH_DIMENSION_KEY;
        class_3218 targetLevel = server.method_3847(targetDimension);

        // When the server has no level for that key, this returns null without searching or
        // building anything.
        if (targetLevel == null) {
            return null;
        }

        class_2338 spawnPos = findSpawnPosition(targetLevel, portalPos);

        // Keeps the entity's two rotation values and sets the velocity to class_243.field_1353.
        return new class_5454(
            targetLevel,
            class_243.method_24955(spawnPos),
            class_243.field_1353,
            entity.method_36454(),
            entity.method_36455(),
            class_5454.field_52246.then(class_5454.field_52247)
        );
    }

    private class_2338 findSpawnPosition(class_3218 targetLevel, class_2338 sourcePos) {
        // An existing portal of this type is reused, so repeated trips to the same area do not
        // build new platforms.
        class_2338 existingPortal = findSurfaceSpot(targetLevel, sourcePos);
        if (existingPortal != null) {
            return existingPortal;
        }

        int x = sourcePos.method_10263();
        int z = sourcePos.method_10260();

        // Make sure the chunk is loaded
        targetLevel.method_8497(x >> 4, z >> 4);

        // Surface height of the column
        int surfaceY = targetLevel.method_8624(class_2902.class_2903.field_13203, x, z);

        // If column is empty (void), just use a safe height in the air
        if (surfaceY <= targetLevel.method_31607() + 1) {
            // Example: with method_31607 at -64, a surface at -63 or lower counts as empty, and 70
            // is used.
            surfaceY = 70; // fallback
        }

        class_2338 safePos = new class_2338(x, surfaceY, z);
        buildPlatform(targetLevel, safePos);
        // (1, 1, 0) from the platform origin is the lower left interior cell of the return portal,
        // so the entity arrives standing inside it.
        return safePos.method_10069(1, 1, 0);
    }

    private @Nullable class_2338 findSurfaceSpot(class_3218 targetLevel, class_2338 sourcePos) {
        int centerX = sourcePos.method_10263();
        int centerZ = sourcePos.method_10260();
        targetLevel.method_8497(centerX >> 4, centerZ >> 4);

        class_2338.class_2339 pos = new class_2338.class_2339();
        // Scans 33 by 33 columns (1089) around the source x and z; the first hit in scan order
        // wins, not the nearest one.
        for (int dx = -16; dx <= 16; dx++) {
            for (int dz = -16; dz <= 16; dz++) {
                int x = centerX + dx;
                int z = centerZ + dz;
                int surfaceY = targetLevel.method_8624(class_2902.class_2903.field_13197, x, z);
                // Searches from two blocks above the field_13197 height down to 24 below it, or
                // down to the world bottom if that is higher: at most 27 blocks per column.
                for (int y = surfaceY + 2; y >= Math.max(targetLevel.method_31607(), surfaceY - 24); y--) {
                    pos.method_10103(x, y, z);
                    if (!targetLevel.method_8320(pos).method_27852(this)) continue;
                    // The lowest portal block of the column, so the player stands in the portal.
                    while (targetLevel.method_8320(pos.method_10074()).method_27852(this)) pos.method_10103(x, --y, z);
                    return pos.method_10062();
                }
            }
        }
        return null;
    }

    private void buildPlatform(class_3218 targetLevel, class_2338 center) {
        class_2680 wall = class_2246.field_10540.method_9564();
        // Portal blocks get axis field_11048, which matches a frame running along x at z offset 0.
        class_2680 portal = this.method_9564().method_11657(field_11310, class_2350.class_2351.field_11048);
        // Clears a 6 by 5 area (x -1 to 4, z -2 to 2) five blocks high with field_10124 and floors
        // it one block below with field_10540: 150 cleared positions and 30 floor blocks.
        for (int x = -1; x <= 4; x++) {
            for (int z = -2; z <= 2; z++) {
                targetLevel.method_8652(center.method_10069(x, -1, z), class_2246.field_10540.method_9564(), 3);
                for (int y = 0; y <= 4; y++) {
                    targetLevel.method_8652(center.method_10069(x, y, z), class_2246.field_10124.method_9564(), 3);
                }
            }
        }

        // small return portal with a standard 2x3 interior
        for (int x = 0; x <= 3; x++) {
            for (int y = 0; y <= 4; y++) {
                // The edges of the 4 by 5 rectangle become frame, leaving x 1 to 2 and y 1 to 3 as
                // six portal blocks. This runs after the clearing, so the clearing does not erase
                // it.
                boolean frame = x == 0 || x == 3 || y == 0 || y == 4;
                targetLevel.method_8652(center.method_10069(x, y, 0), frame ? wall : portal, 18);
            }
        }
    }
}
