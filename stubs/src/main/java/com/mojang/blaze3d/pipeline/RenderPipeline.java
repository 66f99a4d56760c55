// Stand-in for Mojang blaze3d's RenderPipeline: names how something is drawn (nothing is drawn here).
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
}
