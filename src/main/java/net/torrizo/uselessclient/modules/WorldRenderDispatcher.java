/*
 * Calls render once on each active module that implements WorldRenderable, passing the partial
 * tick from method_61966. When a render throws a RuntimeException, the failure is logged and
 * setEnabled(false) is called on that module.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.torrizo.uselessclient.UselessClient;

public final class WorldRenderDispatcher {
    private WorldRenderDispatcher() {}

    public interface WorldRenderable {
        void render(float partialTick);
    }

    public static void renderWorld() {
        class_310 client = class_310.method_1551();
        // Nothing renders while field_1687 or field_1724 is null.
        if (client.field_1687 == null || client.field_1724 == null) return;
        float partialTick = client.method_61966().method_60637(true);
        for (Module module : ModuleManager.getModules()) {
            if (!module.isActive() || !(module instanceof WorldRenderable renderable)) continue;
            try {
                renderable.render(partialTick);
            } catch (RuntimeException e) {
                UselessClient.LOGGER.error("World render of {} failed, disabling", module.moduleId, e);
                module.setEnabled(false);
            }
        }
    }
}
