// Stand-in for Fabric's FabricItemGroup.
package net.fabricmc.fabric.api.itemgroup.v1;

public class FabricItemGroup {
}
