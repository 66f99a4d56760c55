// Stand-in for Fabric's ItemTooltipCallback.
package net.fabricmc.fabric.api.client.item.v1;

public class ItemTooltipCallback {
}
