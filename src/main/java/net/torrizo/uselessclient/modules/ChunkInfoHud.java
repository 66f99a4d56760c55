/*
 * Shows two lines: the chunk coordinates read from method_31476 and the block position inside that
 * chunk. Sample values are used in preview or when there is no player.
 */
package net.torrizo.uselessclient.modules;

import java.util.List;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class ChunkInfoHud extends HudModule {

    public ChunkInfoHud() {
        super("chunk_info", "Chunk Info", "Display the chunk you are in and your position inside it", () -> class_1802.field_8615, 0.005, 0.23, Category.UTILITY);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        var player = client.field_1724;
        if (preview || player == null) {
            drawLines(g, List.of("Chunk: 7, -3", "In Chunk: 8, 13"));
            return;
        }
        var pos = player.method_24515();
        // & 15 keeps the low four bits, which is the offset inside a 16-block chunk even for
        // negative positions: x -1 gives 15 and x 17 gives 1.
        drawLines(g, List.of("Chunk: " + player.method_31476().field_9181 + ", " + player.method_31476().field_9180,
                "In Chunk: " + (pos.method_10263() & 15) + ", " + (pos.method_10260() & 15)));
    }
}
