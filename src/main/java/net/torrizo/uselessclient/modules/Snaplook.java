/*
 * Switches the camera to a fixed perspective while a key is held or toggled, and switches back
 * afterwards. onTick works out whether the effect should be active and acts only when that state
 * changes. On the change to active it saves the current perspective before replacing it, and on
 * the change back it restores the saved one. onDisable restores the saved perspective and clears
 * the toggle.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_5498;
import org.lwjgl.glfw.GLFW;

/**
 * Snap player to a particular perspective (forward/back etc).
 */
public class Snaplook extends Module {
    private final MouseBindSetting keybind = addIntSetting("key", "Keybind", GLFW.GLFW_KEY_V);
    private final BooleanSetting holdKey = addBooleanSetting("hold", "Hold Key", true);
    private final ChoiceSetting viewMode = addModeSetting("view", "View Mode", "Forward", "Forward", "Third");

    private boolean keyToggled;
    private class_5498 savedPerspective;
    private boolean perspectiveApplied;

    public Snaplook() {
        super("snaplook", "Snaplook", "Snap to a particular perspective", () -> class_1802.field_27070, Category.PVP);
    }

    @Override
    public void onTick() {
        boolean active;
        // In hold mode the key state is read every tick; in toggle mode each click flips
        // keyToggled.
        if (holdKey.getValue()) {
            active = keybind.isPressed();
        } else {
            if (keybind.consumeClick()) keyToggled = !keyToggled;
            active = keyToggled;
        }
        // perspectiveApplied keeps the saved value from being overwritten on every tick while the
        // effect is active.
        if (active && !perspectiveApplied) {
            perspectiveApplied = true;
            savedPerspective = client.field_1690.method_31044();
            client.field_1690.method_31043(viewMode.isSelected("Forward") ? class_5498.field_26666 : class_5498.field_26665);
        } else if (!active && perspectiveApplied) {
            perspectiveApplied = false;
            client.field_1690.method_31043(savedPerspective);
        }
    }

    @Override
    protected void onDisable() {
        // A perspective is restored only if one was applied, so disabling while inactive leaves
        // the camera as it is.
        if (perspectiveApplied) {
            perspectiveApplied = false;
            if (savedPerspective != null) client.field_1690.method_31043(savedPerspective);
        }
        // Clearing the toggle makes the module start inactive after it is re-enabled.
        keyToggled = false;
    }
}
