// Stand-in for Fabric's TooltipComponentCallback.
package net.fabricmc.fabric.api.client.rendering.v1;

public class TooltipComponentCallback {
}
