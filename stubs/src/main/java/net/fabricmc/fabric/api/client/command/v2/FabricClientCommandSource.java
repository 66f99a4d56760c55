// Stand-in for Fabric's FabricClientCommandSource.
package net.fabricmc.fabric.api.client.command.v2;

public class FabricClientCommandSource {
}
