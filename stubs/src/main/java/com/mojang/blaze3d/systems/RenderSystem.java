// Stand-in for Mojang blaze3d's RenderSystem: the device and the sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {}

    /**
     * Always returns the same device here, while blaze3d's throws until the device is initialized.
     */
    public static GpuDevice getDevice() { return DEVICE; }

    public static SamplerCache getSamplerCache() { return SAMPLERS; }

    /** Minecraft's sampler cache (reached only through getSamplerCache(); its intermediary class name is not used by the code). */
    public static class SamplerCache {
        public GpuSampler method_75294(FilterMode filter) { return new GpuSampler(filter); }
    }
}
