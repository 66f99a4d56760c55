// Stand-in for Mojang blaze3d's GpuSampler: how a texture is sampled (its filter).
package com.mojang.blaze3d.textures;

public class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter) {
        this.filter = filter;
    }
}
