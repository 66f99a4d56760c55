// Stand-in for Mojang's FilterMode.
package com.mojang.blaze3d.textures;

public class FilterMode {
}
