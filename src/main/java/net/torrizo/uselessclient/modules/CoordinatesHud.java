/*
 * Shows the player's position as whole block numbers in one boxed line.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class CoordinatesHud extends HudModule {

    public CoordinatesHud() {
        super("coordinates", "Coordinates", "Display your position in the world", () -> class_1802.field_8251, 0.005, 0.10, Category.UTILITY);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        var player = client.field_1724;
        // Sample text in the editor preview and whenever there is no player.
        if (preview || player == null) {
            drawBoxedText(g, "XYZ: 120, 64, -40");
            return;
        }
        // Math.floor before the cast rounds toward minus infinity, so -0.5 shows as -1; a plain
        // int cast would give 0, and two different blocks would both show as 0.
        drawBoxedText(g, "XYZ: " + (int) Math.floor(player.method_23317()) + ", "
                + (int) Math.floor(player.method_23318()) + ", " + (int) Math.floor(player.method_23321()));
    }
}
