/*
 * HUD element shown while the camera is not in first person, or while PerspectiveModule's freelook
 * is on. Its text names the current view, and freelook takes priority over the perspective.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_5498;

public class ThirdPersonHud extends HudModule {

    public ThirdPersonHud() {
        super("third_person", "Third Person", "Display the camera perspective while not in first person", () -> class_1802.field_8449, 0.45, 0.08, Category.UTILITY);
    }

    private boolean freelook() {
        PerspectiveModule perspective = ModuleManager.getModule(PerspectiveModule.class);
        // Needs the module to be present and active, with its active field also set.
        return perspective != null && perspective.isActive() && perspective.active;
    }

    @Override
    public boolean isVisible() {
        // Visible in freelook, or whenever method_31034 on the current perspective returns false.
        return freelook() || !client.field_1690.method_31044().method_31034();
    }

    @Override
    public void render(class_332 g, boolean preview) {
        if (preview) {
            // The editor preview always shows fixed text, whatever the camera is doing.
            drawBoxedText(g, "Third Person (Back)");
        } else if (freelook()) {
            drawBoxedText(g, "Freelook");
        } else {
            // Only class_5498.field_26666 reads as Front; any other value reads as Back.
            drawBoxedText(g, client.field_1690.method_31044() == class_5498.field_26666 ? "Third Person (Front)" : "Third Person (Back)");
        }
    }
}
