/*
 * Turns the yaw from method_36454 into one of four facing names by rounding to the nearest quarter
 * turn and indexing FACINGS.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class DirectionHud extends HudModule {
    // Yaw 0 faces south (+Z) and grows clockwise: 90 is west, 180 north, 270 east.
    private static final String[] FACINGS = {"South (+Z)", "West (-X)", "North (-Z)", "East (+X)"};

    public DirectionHud() {
        super("direction", "Direction", "Display the direction you are facing", () -> class_1802.field_8251, 0.005, 0.14, Category.UTILITY);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        if (preview || client.field_1724 == null) {
            drawBoxedText(g, "North (-Z)");
            return;
        }
        // Rounding centres each facing on its axis, and floorMod folds negative and large yaws:
        // -90 gives -1 and then 3 (East), and 400 gives 4 and then 0 (South).
        int quarter = Math.floorMod(Math.round(client.field_1724.method_36454() / 90.0F), 4);
        drawBoxedText(g, FACINGS[quarter]);
    }
}
