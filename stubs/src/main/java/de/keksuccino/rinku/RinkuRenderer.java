// Stand-in for Rinku's RinkuRenderer: the texture a browser is drawn into (none here).
package de.keksuccino.rinku;

import com.mojang.blaze3d.textures.GpuTexture;

public class RinkuRenderer {
    public GpuTexture getTexture() { return null; }
}
