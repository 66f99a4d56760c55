// Stand-in for Mojang's GpuDevice.
package com.mojang.blaze3d.systems;

public class GpuDevice {
}
