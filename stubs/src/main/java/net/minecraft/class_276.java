// Stand-in for Minecraft's Framebuffer (intermediary class_276): holds its size; no GPU texture.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;

public class class_276 {
    public int field_1482;
    public int field_1481;

    /** Host constructor: a framebuffer of the given size. */
    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    /**
     * Always null here, while the game returns the framebuffer's color texture.
     */
    public GpuTexture method_30277() { return null; }
}
