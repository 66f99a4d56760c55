// Stand-in for Mojang's GpuTexture.
package com.mojang.blaze3d.textures;

public class GpuTexture {
}
