/*
 * Draws every active, visible HUD module during play and exposes renderModule, which
 * HudEditorScreen also calls to draw a module at a pixel position.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.torrizo.uselessclient.UselessClient;

public final class HudRenderer {

    private HudRenderer() {}

    public static void renderHud(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        boolean hidden = client.field_1690.field_1842 // HUD hidden (F1)
                || client.field_1755 instanceof HudEditorScreen;
        // Skipped when the HUD is hidden or the editor is open, since the editor draws the modules
        // itself with the editor flag.
        if (!hidden) {
            int screenWidth = graphics.method_51421();
            int screenHeight = graphics.method_51443();
            for (HudModule module : ModuleManager.getHudModules()) {
                // Inactive modules and modules whose isVisible() is false are not drawn.
                if (!module.isActive() || !module.isVisible()) continue;
                renderModule(graphics, module, module.scaledX(screenWidth), module.scaledY(screenHeight), false);
            }
            // Call overlay only while no screen is open.
            if (client.field_1755 == null) CallOverlay.render(graphics, -1, -1, false);
        }
    }

    public static void renderModule(class_332 graphics, HudModule module, int x, int y, boolean editor) {
        // Translating before scaling makes the module draw from its own origin, growing from its
        // top-left corner.
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(x, y);
        graphics.method_51448().scale(module.getScale(), module.getScale());
        try {
            module.render(graphics, editor);
        } catch (RuntimeException e) {
            UselessClient.LOGGER.error("HUD mod {} failed", module.moduleId, e);
            module.setEnabled(false);
        }
        graphics.method_51448().popMatrix();
    }
}
