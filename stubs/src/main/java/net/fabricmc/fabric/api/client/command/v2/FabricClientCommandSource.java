// Stand-in for Fabric API's FabricClientCommandSource: where a client command's feedback goes (the chat HUD).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public interface FabricClientCommandSource {
    /**
     * Fabric declares this abstract; here it is defaulted.
     */
    default void sendFeedback(class_2561 message) {
        getClient().field_1705.method_1743().method_1812(message);
    }

    default class_310 getClient() {
        return class_310.method_1551();
    }
}
