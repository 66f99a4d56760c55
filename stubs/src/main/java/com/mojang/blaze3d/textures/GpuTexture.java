// Stand-in for Mojang blaze3d's GpuTexture: a texture's size and whether it is closed (no pixels are kept).
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(int mipLevel) { return width >> mipLevel; }

    public int getHeight(int mipLevel) { return height >> mipLevel; }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
