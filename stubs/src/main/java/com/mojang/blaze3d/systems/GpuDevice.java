// Stand-in for Mojang blaze3d's GpuDevice: the graphics device (a named stand-in; nothing is drawn).
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }

    /**
     * A fixed text, not the driver's renderer name.
     */
    public String getRenderer() { return "stand-in"; }
}
