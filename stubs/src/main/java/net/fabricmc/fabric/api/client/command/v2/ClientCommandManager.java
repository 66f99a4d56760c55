// Stand-in for Fabric API's ClientCommandManager: literal() for client commands and the dispatcher typed '/' lines go through.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** The dispatcher the host runs typed commands through; null until the host sets one. */
    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() { return activeDispatcher; }

    /**
     * Fabric has no public setter; its internals set the dispatcher when a world is joined.
     */
    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) { activeDispatcher = dispatcher; }
}
