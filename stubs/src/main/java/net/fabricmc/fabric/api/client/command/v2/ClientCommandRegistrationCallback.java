// Stand-in for Fabric's ClientCommandRegistrationCallback.
package net.fabricmc.fabric.api.client.command.v2;

public class ClientCommandRegistrationCallback {
}
