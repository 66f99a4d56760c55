// Stand-in for Fabric's ClientCommandManager.
package net.fabricmc.fabric.api.client.command.v2;

public class ClientCommandManager {
}
