// Stand-in for Fabric's BlockRenderLayerMap.
package net.fabricmc.fabric.api.client.rendering.v1;

public class BlockRenderLayerMap {
}
