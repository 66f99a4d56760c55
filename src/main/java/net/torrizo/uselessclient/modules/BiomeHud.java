/*
 * Takes the key of the biome at the player's block position, turns its path into title-case words
 * and shows them boxed. "Plains" is the sample, and "Unknown" shows when no key is present.
 */
package net.torrizo.uselessclient.modules;

import net.minecraft.class_1802;
import net.minecraft.class_332;

public class BiomeHud extends HudModule {

    public BiomeHud() {
        super("biome", "Biome", "Display the biome you are in", () -> class_1802.field_8615, 0.005, 0.33, Category.UTILITY);
    }

    @Override
    public void render(class_332 g, boolean preview) {
        if (preview || client.field_1724 == null || client.field_1687 == null) {
            drawBoxedText(g, "Plains");
            return;
        }
        StringBuilder name = new StringBuilder();
        // "dark_forest" is shown as "Dark Forest".
        client.field_1687.method_23753(client.field_1724.method_24515()).method_40230().ifPresent(key -> {
            for (String part : key.method_29177().method_12832().split("_")) {
                // Empty parts from doubled or edge underscores are dropped, so "a__b" becomes "A
                // B"; a space is added only between words.
                if (!part.isEmpty()) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        });
        // name stays empty when method_40230 yields nothing, and that case shows as Unknown.
        drawBoxedText(g, name.isEmpty() ? "Unknown" : name.toString());
    }
}
