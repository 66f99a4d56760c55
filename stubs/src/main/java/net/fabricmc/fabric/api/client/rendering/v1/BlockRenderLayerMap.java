// Stand-in for Fabric API's BlockRenderLayerMap: the render layer of a block (nothing is rendered here).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_11515;
import net.minecraft.class_2248;

public final class BlockRenderLayerMap {
    private BlockRenderLayerMap() {}

    /**
     * Does nothing in this stub, unlike Fabric API, which records the layer the block renders in.
     */
    public static void putBlock(class_2248 block, class_11515 layer) {}
}
