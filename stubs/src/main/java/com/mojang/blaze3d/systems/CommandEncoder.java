// Stand-in for Mojang blaze3d's CommandEncoder: GPU commands; no-ops here.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import net.minecraft.class_1011;

public class CommandEncoder {
    /**
     * Empty here; blaze3d's clears the texture on the GPU.
     */
    public void clearColorTexture(GpuTexture texture, int color) {}

    public void writeToTexture(GpuTexture texture, class_1011 image, int mipLevel, int depth, int destX, int destY, int width, int height, int sourceX, int sourceY) {}
}
