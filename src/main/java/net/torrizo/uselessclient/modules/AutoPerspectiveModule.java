/*
 * Switches the camera perspective while any enabled condition holds and restores the previous
 * perspective once none hold. Each tick, onTick ORs the three toggles with their matching player
 * checks. The perspectiveSwapped flag makes the switch and the restore each happen once per change
 * rather than on every tick.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_5498;

public class AutoPerspectiveModule extends Module {
    private final BooleanSetting flyingWithElytra = addBooleanSetting("elytra", "When Flying with Elytra", true);
    private final BooleanSetting riding = addBooleanSetting("riding", "When Riding", false);
    private final BooleanSetting swimming = addBooleanSetting("swimming", "When Swimming", false);
    private final ChoiceSetting perspectiveSetting = addModeSetting("view", "Perspective", "Back", "Back", "Front");

    private class_5498 previousPerspective;
    /**
     * True from the tick that applied the chosen view until the tick that restored
     * previousPerspective; it keeps a later swap from overwriting the saved view.
     */
    private boolean perspectiveSwapped;

    public AutoPerspectiveModule() {
        super("auto_perspective", "Auto Perspective", "Automatically switch perspectives on events", () -> class_1802.field_8833, Category.UTILITY);
    }

    @Override
    public void onTick() {
        if (client.field_1724 == null) return;

        // Any one enabled condition that holds is enough; the three checks are not exclusive.
        boolean shouldSwap = false;
        if (flyingWithElytra.getValue() && client.field_1724.method_6128()) shouldSwap = true;
        if (riding.getValue() && client.field_1724.method_5765()) shouldSwap = true;
        if (swimming.getValue() && client.field_1724.method_5681()) shouldSwap = true;

        if (shouldSwap && !perspectiveSwapped) {
            perspectiveSwapped = true;
            // The view is saved before it is overwritten, so the restore below returns whatever
            // the user had. It is read only after the flag was set here.
            previousPerspective = client.field_1690.method_31044();
            // Any mode other than "Front" picks the other constant.
            client.field_1690.method_31043(perspectiveSetting.isSelected("Front") ? class_5498.field_26666 : class_5498.field_26665);
        } else if (!shouldSwap && perspectiveSwapped) {
            perspectiveSwapped = false;
            client.field_1690.method_31043(previousPerspective);
        }
    }
}
