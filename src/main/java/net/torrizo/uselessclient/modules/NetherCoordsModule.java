/*
 * Shows the player's position converted into the other dimension in a HUD box, and copies
 * coordinates to the clipboard when a mouse bind is clicked. coordinatesText multiplies X and Z by
 * 8 when isInNether holds and by 0.125 otherwise, and leaves Y unchanged. Both render and onTick
 * use it. isVisible is true only in the two dimensions the checks cover, and onTick adds the
 * converted part only when isVisible is true.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_746;

public class NetherCoordsModule extends HudModule {
    private final MouseBindSetting copyButton = addIntSetting("copy", "Copy Coordinates", -1);

    public NetherCoordsModule() {
        super("nether_coords", "Nether Coords", "Shows where you are in the other dimension (Nether 1:8) - perfect for portal linking", () -> class_1802.field_8281, 0.005, 0.38, Category.UTILITY);
        hidden = true;
    }

    private boolean isInNether() {
        return client.field_1687 != null && client.field_1687.method_27983() == class_1937.field_25180;
    }

    private boolean isInOverworld() {
        return client.field_1687 != null && client.field_1687.method_27983() == class_1937.field_25179;
    }

    @Override
    public boolean isVisible() {
        return isInNether() || isInOverworld();
    }

    private String coordinatesText(boolean preview) {
        class_746 player = client.field_1724;
        // Preview mode and a missing player both get a fixed sample line, so the editor box still
        // has text to size itself against.
        if (preview || player == null) return "Nether: 125, 64, -40";

        boolean nether = isInNether();
        // Example: at Nether X=100 the result is floor(800)=800. At Overworld X=-13 it is
        // floor(-1.625)=-2, because floor rounds toward negative infinity instead of toward zero.
        double multiplier = nether ? 8.0 : 0.125;

        return (nether ? "Overworld: " : "Nether: ") // Dimension Label
                + (int) Math.floor(player.method_23317() * multiplier) + ", "   // X
                + (int) Math.floor(player.method_23318()) + ", "                   // Y
                + (int) Math.floor(player.method_23321() * multiplier);          // Z
    }

    @Override
    public void onTick() {
        if (copyButton.consumeClick()) {
            if (client.field_1724 != null) {
                class_746 p = client.field_1724;
                boolean inNether = isInNether();
                boolean inOverworld = isInOverworld();

                // Any dimension that matches neither check gets the "End" label.
                String dim = inNether ? "Nether" : (inOverworld ? "Overworld" : "End");

                String pos = dim + ": " + (int)Math.floor(p.method_23317()) + ", "
                        + (int)Math.floor(p.method_23318()) + ", "
                        + (int)Math.floor(p.method_23321());

                String output = pos;
                // Example output: "Overworld: 800, 64, -16 (Nether: 100, 64, -2)". In a dimension
                // where isVisible is false, only the raw position is copied.
                if (isVisible()) {
                    output += " (" + coordinatesText(false) + ")";
                }

                client.field_1774.method_1455(output);
                client.field_1705.method_1758(class_2561.method_43470("Copied: " + output), false);
            }
        }
    }

    @Override
    public void render(class_332 drawContext, boolean preview) {
        drawBoxedText(drawContext, coordinatesText(preview));
    }
}
