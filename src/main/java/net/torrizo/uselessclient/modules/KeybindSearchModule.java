/*
 * Hidden module whose only tick work opens ScreenFactory.keybindsScreen(null) when its bind, K by
 * default, is clicked.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import org.lwjgl.glfw.GLFW;

public class KeybindSearchModule extends Module {
    private final MouseBindSetting openKey = addIntSetting("key", "Open Keybind Search", GLFW.GLFW_KEY_K);

    public KeybindSearchModule() {
        super("searchkeybind", "Keybind Search", "Adds a keybind search popup overlay", () -> class_1802.field_27070, Category.UTILITY);
        hidden = true;
    }

    @Override
    public void onTick() {
        if (openKey.consumeClick()) {
            client.method_1507(ScreenFactory.keybindsScreen(null));
        }
    }
}
