/*
 * Runs a freelook view whose yaw and pitch are stored apart from the player's. Each tick, onTick
 * decides whether freelook should be on, from a toggle flipped by key clicks or from the key being
 * held, and acts only when that state changes. Switching on seeds the angles, saves the current
 * perspective and applies the chosen starting view; switching off restores the saved perspective.
 * turnView feeds mouse movement into the stored angles, which other code reads through the public
 * fields.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

import org.lwjgl.glfw.GLFW;

public class PerspectiveModule extends Module {

    public final MouseBindSetting freelookKey;
    public final ChoiceSetting mode;
    public final BooleanSetting invertPitch;
    public final BooleanSetting invertYaw;
    public final BooleanSetting retainOrientation;
    public final ChoiceSetting startingView;

    /**
     * Set on the first activation; with Retain Orientation on, later activations keep the last yaw
     * and pitch instead of copying the player's.
     */
    private boolean hasSavedView;

    public boolean active;
    public float yaw, pitch;
    private class_5498 previousPerspective;
    private boolean toggleState;

    public PerspectiveModule() {
        super("perspective", "Perspective", "Freelook", () -> class_1802.field_8449, Category.PVP, Category.UTILITY);
        freelookKey = addIntSetting("key", "Freelook Key", GLFW.GLFW_KEY_LEFT_ALT);

        mode = addModeSetting("mode", "Mode", "Hold", "Hold", "Toggle");

        invertPitch = addBooleanSetting("invert", "Invert Pitch (Up and Down)", false);

        invertYaw = addBooleanSetting("invert_yaw", "Invert Yaw (Right and Left)", false);

        retainOrientation = addBooleanSetting("retain", "Retain Orientation", false);

        startingView = addModeSetting("starting_view", "Starting View Mode", "Third Person Back", "Third Person Back", "Third Person Front", "First Person");
    }

    @Override
    public void onTick() {
        // In Hold mode the click is never consumed here, and toggleState keeps whatever value it
        // last had.
        if (mode.isSelected("Toggle") && freelookKey.consumeClick()) {
            toggleState = !toggleState;
        }
        boolean shouldBeActive = mode.isSelected("Toggle") ? toggleState : freelookKey.isPressed();
        if (shouldBeActive && !active && mc.field_1724 != null) {
            active = true;
            if (!retainOrientation.getValue() || !hasSavedView) {
                yaw = mc.field_1724.method_36454();
                pitch = mc.field_1724.method_36455();
            }
            hasSavedView = true;
            // Saved on every activation, so turning off returns to the perspective in use just
            // before.
            previousPerspective = mc.field_1690.method_31044();

            var view = startingView.getValue();
            switch (view) {
                case "Third Person Front" -> mc.field_1690.method_31043(class_5498.field_26666);
                // First Person leaves the current perspective unchanged.
                case "First Person" -> {}
                default -> mc.field_1690.method_31043(class_5498.field_26665);
            }
        } else if (!shouldBeActive && active) {
            restorePerspective();
        }
    }

    private void restorePerspective() {
        active = false;
        if (previousPerspective != null) {
            mc.field_1690.method_31043(previousPerspective);
        }
    }

    @Override
    protected void onDisable() {
        if (active) restorePerspective();
        // Cleared so that re-enabling the module in Toggle mode starts with freelook off.
        toggleState = false;
    }

    public void turnView(double dx, double dy) {
        // Each unit of mouse delta turns 0.15, so dx 100 adds 15 to yaw. Yaw is unbounded, while
        // pitch is clamped to the range -90 to 90.
        yaw += (float) (invertYaw.getValue() ? -dx : dx) * 0.15f;
        pitch = class_3532.method_15363(pitch + (float) (invertPitch.getValue() ? -dy : dy) * 0.15f, -90f, 90f);
    }
}
